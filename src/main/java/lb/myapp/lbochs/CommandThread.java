/*
 * Runs one named helper command off the UI thread and hands its outcome back through the
 * activity's handler. Only "bximage" is dispatched; any other command gets exit code -1 and a "not
 * available" message, and CommandResultPoster later shows either the collected output or
 * doneMessage.
 */
package lb.myapp.lbochs;

public class CommandThread extends Thread
{
	public final Lbochs lbochs;
	public final String command;
	public final String[] args;
	public final String doneMessage;
	public final StringBuilder output = new StringBuilder();
	public int exitCode;
	
	public CommandThread( Lbochs activity, String command, String[] args, String doneMessage )
	{
		lbochs = activity;
		this.command = command;
		this.args = args;
		this.doneMessage = doneMessage;
	}

	@Override
	public void run()
	{
		try {
			switch ( command )
			{
			case "bximage":
				exitCode = JavaInterfaceLbochs.bximage( args );
				if ( exitCode != 0 )
					output.append( "bximage failed, exit code " + exitCode );
				break;
			default:
				exitCode = -1;
				output.append( "command not available: " + command );
			}
		} finally {
			// This sits in finally so the result is posted however the switch ends. It is posted
			// only while a loading dialog exists, and it goes through the handler so the dialog
			// and messages are touched on the UI thread.
			if ( lbochs.loadingDialog != null )
				lbochs.handler.post( new CommandResultPoster(this) );
		}
	}
}
