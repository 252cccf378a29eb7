package lb.myapp.lbochs;

// Reports the outcome of a finished CommandThread on the UI thread.
public class CommandResultPoster implements Runnable
{
	public final CommandThread thread;

	public CommandResultPoster( CommandThread t )
	{
		thread = t;
	}
	
	@Override public void run()
	{
		thread.lbochs.loadingDialog.dismiss();
		thread.lbochs.loadingDialog = null;
		// A non-zero exit code shows the collected output, which for an unknown command is the
		// "not available" text; zero reports success under the thread's tag.
		if ( thread.exitCode != 0 )
			thread.lbochs.messenger.showError( thread.output.toString() );
		else
			thread.lbochs.messenger.showToast( thread.tag, false );
	}
}
