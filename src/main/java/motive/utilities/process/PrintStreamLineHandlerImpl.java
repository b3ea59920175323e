/*
 * Echoes each line to the console: general and output lines go to System.out, and error lines go
 * to System.err.
 */
package motive.utilities.process;

public class PrintStreamLineHandlerImpl implements IPrintStreamLineHandler {

    public void consumeLine(String aLineOfChars) {
        consumeOutLine(aLineOfChars);
    }

    public void consumeOutLine(String aLineOfChars) {
        System.out.println(aLineOfChars);

    }

    public void consumeErrorLine(String aLineOfChars) {
        System.err.println(aLineOfChars);

    }

}
