/*
 * Runs the library once as a caller would. It turns on console logging at INFO and writes one
 * line, then converts a string and an integer through the ALL conversion mapping. Last, it parses
 * a small order document and queries it with XPath for a string, a number and a node set. The
 * iterator from evalNodeSet yields XPathEvaluator objects, and each one is asked for the text of
 * '.'.
 */
import java.util.Iterator;

import motive.java.util.conversions.Conversions;
import motive.logging.Log;
import motive.logging.LogManager;
import motive.xmlutilities.XPathEvaluator;

/**
 * A short tour of the library as a caller uses it: logging, a conversion and an XPath query.
 */
public class Example
{
    public static void main(String[] args)
    {
        // Console output and the base level are set before the first log call, so the info line
        // below can pass the INFO threshold.
        LogManager.get().setConsoleLogging(true);
        LogManager.get().setBaseLogLevel("INFO");
        Log log = Log.getLog(Example.class);
        log.info("logging through the motive facade");

        Object number = Conversions.cast(Conversions.ALL, Integer.class, "42");
        // The same cast call handles both directions of kind: text to a number, and a number to a
        // boolean.
        Object flag = Conversions.cast(Conversions.ALL, Boolean.class, Integer.valueOf(1));
        System.out.println("\"42\" as Integer: " + number + " (" + number.getClass().getName() + ")");
        System.out.println("1 as Boolean: " + flag);

        XPathEvaluator xpath = XPathEvaluator.newInstance(
            "<order id='7'><item price='2.5'>pen</item><item price='4'>pad</item></order>", false);
        System.out.println("order id: " + xpath.evalString("/order/@id"));
        // XPath's sum adds both price attributes, 2.5 + 4, so this prints 6.5.
        System.out.println("total price: " + xpath.evalNum("sum(//item/@price)"));
        for (Iterator it = xpath.evalNodeSet("//item"); it.hasNext();)
        {
            // Each element needs a cast, because the raw Iterator hands back plain Objects.
            System.out.println("item: " + ((XPathEvaluator) it.next()).evalString("."));
        }
    }
}
