/*
 * Receives text line by line, with separate calls for output and error lines.
 */
package motive.utilities.process;

public interface IPrintStreamLineHandler {

    public void consumeLine(String aLineOfChars);

    public void consumeOutLine(String aLineOfChars);

    public void consumeErrorLine(String aLineOfChars);

}
