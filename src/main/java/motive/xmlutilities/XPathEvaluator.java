package motive.xmlutilities;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.Iterator;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import motive.java.io.IO;
import motive.java.lang.reflect.Classes;

/**
 * <p>An XPathEvaluator evaluates XPath expressions against an incoming XML document.
 * Multiple expressions are evaluated against the same document without doing
 * redundant work.</p>
 * 
 * <p>This compiles and evaluates each expression at once instead of splitting
 * compilation from evaluation.</p>
 *
 * <p>Example usage:</p>
 *
 * <pre>
 *    XPathEvaluator evaluator = XPathEvaluator.newInstance(xml, false);
 *
 *    evaluator.addNamespace("foo", "http://ns.example/ducks");
 *    ...
 *    evaluator.evalAndSetVariable("X", "//foo:a");
 *    ...
 *    String yelp = evaluator.evalString("foo:b[@y=$X/@x]/@z");
 *    ...
 * </pre>
 */
public abstract class XPathEvaluator {
   //-----------------------------------------------------------------------
   // <Static>
   private static Class _implClass = Classes.forName( System.getProperty("motive.java.xml.XPathEvaluator.impl",
         "motive.xmlutilities.XPathEvaluatorImpl"));

   /** 
    * <p>Creates the configured implementation through its
    * (Source, boolean) constructor.</p>
    */ 
   private static XPathEvaluator newInstanceHelper(Source source, boolean doIndexing) {  
      try {
         // The Boolean is unboxed by reflection to match the boolean parameter. Any failure,
         // including one thrown inside the constructor, is rethrown through Exceptions.wrap.
         return (XPathEvaluator) _implConstructor.newInstance(
         new Object[] { source, new Boolean(doIndexing) });
      }
      //-----------------------------------------------------------------------
      catch (Exception e) {
         throw motive.java.lang.Exceptions.wrap(e);
      } 
   } 
   
   /**
    * Must stay below _implClass: static fields initialise in textual order, so this lookup needs
    * the class already loaded. The class is chosen from the system property once, at class load,
    * and must declare a (Source, boolean) constructor. Setting the property later has no effect.
    */
   private static Constructor _implConstructor = 
      Classes.getDeclaredConstructor(_implClass, new Class[] {Source.class, boolean.class});

   /**
    * <p>Create and return a new XPath evaluator that can evaluate expressions
    * against the given document.</p>
    *
    * @param in The document to query. It will not be closed.
    * @param doIndexing Creates an appropriate table for optimizing document trees, so keeps more memory.
    * Pass false if you won't be using function like id() so it's a little easier on the garbage
    * collector.
    *
    * @return evaluator
    */
   public static XPathEvaluator newInstance(InputStream in, boolean doIndexing) {
      // The wrapper keeps the caller's stream open after the document is read, as promised above.
      return newInstanceHelper(new StreamSource(IO.unCloseableInputStream(in)), doIndexing);
   }

   /**
    * <p>Create and return a new XPath evaluator that can evaluate expressions
    * against the given document.</p>
    *
    * @param reader The reader to read the document from. It will not be closed.
    * @param doIndexing Creates an appropriate table for optimizing document trees, so keeps more memory.
    * Pass false if you won't be using function like id() so it's a little easier on the garbage
    * collector.
    *
    * @return evaluator
    */
   public static XPathEvaluator newInstance(Reader reader, boolean doIndexing) {
      // The wrapper keeps the caller's reader open after the document is read.
      return newInstanceHelper(new StreamSource(IO.unCloseableReader(reader)), doIndexing);
   }

   /**
    * <p>Create and return a new XPath evaluator that can evaluate expressions
    * against the given XML string.</p>
    *
    * @param doIndexing Creates an appropriate table for optimizing document trees, so keeps more memory.
    * Pass false if you won't be using function like id() so it's a little easier on the garbage
    * collector.
    */
   public static XPathEvaluator newInstance(String xml, boolean doIndexing) {
      // A StringReader holds no external resource, so leaving it unclosed costs nothing.
      return newInstance(new StringReader(xml), doIndexing);
   }
   // </Static>
   //-----------------------------------------------------------------------
      
   public abstract void addNamespace(String prefix, String namespaceURI);

   /**
    * <p>Sets the given variable to the result of the given expression.
    *
    * <p>For example, <code>$foo := "text"</code>.
    *
    * <p>For simple values, set the variable directly rather than storing a string in
    * the document and pointing to that.
    */
   public abstract void evalAndSetVariable(String xpathVariable, String xpathExpr);
   
   /**
    * Each setter binds $name for later expressions; setting the same name again replaces its
    * value.
    */
   public abstract void setStringVariable(String xpathVariable, String value);
   public abstract void setNumVariable(String xpathVariable, double value);
   public abstract void setBooleanVariable(String xpathVariable, boolean value);

   /**
    * <p>Returns the result of evaluating the expression as a string.
    */
   public abstract String evalString(String xpath);

   /**
    * <p>Returns the result of evaluating the expression as a double.
    */
   public abstract double evalNum(String xpath);
      
   /**
    * <p>Returns the result of evaluating the expression as an int.
    */
   public abstract int evalInt(String xpath);

   /**
    * <p>Returns the result of evaluating the expression as a boolean.
    */
   public abstract boolean evalBoolean(String xpath);

   /**
    * <p>Returns an iterator that iterates through the nodes resulting in evaluating the 
    * expression as a node-set. Each node is represented by an XPathEvaluator that is rooted
    * at the node itself. In other words, if you iterate through the nodes of the node-set
    * <code>/foo/bar</code>, each one will be represented by an XPathEvaluator whose root was
    * the <code>bar</code> node.
    */
   public abstract Iterator evalNodeSet(String xpath);
}
