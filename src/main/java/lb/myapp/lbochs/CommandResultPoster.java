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
		// A non-zero exit code shows the collected output: the failure text of bximage, or the
		// "not available" text of an unknown command; zero shows the thread's doneMessage.
		if ( thread.exitCode != 0 )
			thread.lbochs.messenger.showError( thread.output.toString() );
		else
			thread.lbochs.messenger.showToast( thread.doneMessage, false );
	}
}
