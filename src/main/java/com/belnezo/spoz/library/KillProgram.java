/*
 * Force-stops an app by package name through a root shell, or ends the app's own process. kill
 * starts su if no shell is held, writes an am force-stop command to its input, then closes that
 * input and drops the process, so the next call starts a new shell.
 */
package com.belnezo.spoz.library;

import java.io.IOException;
import java.io.OutputStream;

public class KillProgram
{
    /**
     * Holds the shell between initProcess and close; null means no shell is running.
     */
    private static Process process;

    public static void kill( String packageName)
    { 
        // If exec fails, the exception is printed and no command is sent.
        initProcess("su"); 
        if (process == null) return;
        killProcess( packageName );
        close();
    }

    public static void killMySelf()
    {
        android.os.Process.killProcess( android.os.Process.myPid() );
        // System.exit(0) follows as a second way to end the process.
        System.exit(0);
    }

    private static void initProcess(String cmd) 
    {
        if (process == null)
        {
            try
            {
                process = Runtime.getRuntime().exec(cmd);
            }
            catch (IOException e)
            {  
                e.printStackTrace();
            }
        }
    }

    private static void killProcess( String packageName)
    {
        OutputStream outputStream = process.getOutputStream();
        // The trailing newline ends the command line so the shell executes it.
        String s = "am force-stop "+packageName+" \n";
        try
        {
            outputStream.write( s.getBytes());
            outputStream.flush();
        }
        catch (IOException e)
        { 
            e.printStackTrace();
        }
    }

    private static void close()
    {
        if (process != null)
        {
            try
            {
                process.getOutputStream().close();
                // Cleared only when closing succeeds, so after a failed close the next kill reuses
                // the old process.
                process = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    } 
}
