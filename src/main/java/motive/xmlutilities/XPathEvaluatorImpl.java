/*
 * Evaluates XPath expressions with the Xalan engine over a document tree built once in the
 * constructor, always starting from a stored context node, which is the document root at first.
 * Variables live as global slots on the shared context's variable stack; a map keeps each name's
 * slot, and every evaluation recompiles its expression and binds variable references against that
 * map's key order. Prefixes are looked up in this object's own namespace map before the default
 * resolver. Node-set results are iterated as new evaluators that share the context and variable
 * stack but are rooted at each node.
 */
package motive.xmlutilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.xml.transform.Source;

import org.apache.xml.dtm.DTM;
import org.apache.xml.utils.PrefixResolver;
import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xml.utils.QName;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.apache.xpath.axes.NodeSequence;
import org.apache.xpath.objects.XBoolean;
import org.apache.xpath.objects.XNumber;
import org.apache.xpath.objects.XObject;
import org.apache.xpath.objects.XString;
import org.w3c.dom.Node;

/**
 * <p>Straightforward implementation of {@link XPathEvaluator}.
 */
class XPathEvaluatorImpl extends XPathEvaluator {
   /** Map from QNames to position in the variable stack for variables */
   private Map _variableToPosition;

   /** Map from prefixes to namespace URIs */
   private Map _namespaceMapping;

   /** Context holding the document and the variable stack */
   private XPathContext _xpathContext;

   /** The node on which to evaluate expressions */
   private int _contextNodeHandle;

   /** Resolver for prefixes */
   private PrefixResolver _prefixResolver = new PrefixResolverDefault(null) {
      // Prefixes added through addNamespace win; any other prefix goes to the default resolver
      // with no context node.
      public String getNamespaceForPrefix(String prefix, Node namespaceContext) {
         String rv = (String) _namespaceMapping.get(prefix);
         if (rv == null) {
            rv = super.getNamespaceForPrefix(prefix, null);
         }
         return rv;
      }
   };

   XPathEvaluatorImpl(Source source, boolean doIndexing) {
      _xpathContext = new XPathContext();
      _namespaceMapping = new HashMap();
      // Insertion order matters: evalInternal hands keySet to fixupVariables as the variable list,
      // so list index must equal the stack slot given out in setVariableInternal; setting "A" then
      // "B" gives A at 0, B at 1, and the list [A, B].
      _variableToPosition = new LinkedHashMap();

      // The tree is built once here and reused by every later evaluation and by all node
      // evaluators made from this one.
      DTM dtm = _xpathContext.getDTM(source, false, null, false, doIndexing);
      _contextNodeHandle = dtm.getDocument();
   }

   /**
    * The copy shares context and variable stack; its maps are read-only views, so adding a
    * namespace or a new variable on it throws UnsupportedOperationException, while reassigning an
    * existing variable changes the shared stack.
    */
   private XPathEvaluatorImpl(XPathEvaluatorImpl orig) { 
      _xpathContext = orig._xpathContext;
      _contextNodeHandle = orig._contextNodeHandle; 
      _namespaceMapping = Collections.unmodifiableMap(orig._namespaceMapping);
      _variableToPosition = Collections.unmodifiableMap(orig._variableToPosition);
   }

   private void setVariableInternal(String name, XObject value) {
      QName qname = new QName(null, name);
      // A repeated name keeps its slot, so setting it again overwrites the earlier value.
      Integer pos = (Integer) _variableToPosition.get(qname);
      if (pos == null) {
         pos = new Integer(_variableToPosition.size());
         _variableToPosition.put(qname, pos);
      }

      _xpathContext.getVarStack().setGlobalVariable(pos, value);
   }

   private XObject evalInternal(String xpathStr) {
      try {
         XPath xpath = 
            new XPath(xpathStr, null, _prefixResolver, XPath.SELECT, null);

         // Recompiled on every call, so variables set since the last evaluation are visible.
         Vector vars = new Vector(_variableToPosition.keySet());
         xpath.fixupVariables(vars, vars.size());
         return xpath.execute(_xpathContext, _contextNodeHandle, _prefixResolver);      
      }
      //-----------------------------------------------------------------------
      catch (Exception e) {
         throw motive.java.lang.Exceptions.wrap(e);
      } 
   }

   public void evalAndSetVariable(String name, String xpath) {
      XObject obj = evalInternal(xpath);
      // Keeps the stored result usable by later expressions that read the variable.
      obj.allowDetachToRelease(false);
      setVariableInternal(name, obj);
   }
   
   public void setStringVariable(String name, String value) {
      setVariableInternal(name, new XString(value));
   }
   
   public void setNumVariable(String name, double value) {
      setVariableInternal(name, new XNumber(value));
   }
   
   public void setBooleanVariable(String name, boolean value) {
      setVariableInternal(name, new XBoolean(value));
   }

   public void addNamespace(String prefix, String namespaceURI) {
      _namespaceMapping.put(prefix, namespaceURI);
   }

   public String evalString(String xpathStr) {
      XObject obj = evalInternal(xpathStr);
      return obj.str();
   }

   public double evalNum(String xpathStr) {
      try {
         return evalInternal(xpathStr).num();
      }
      //-----------------------------------------------------------------------
      catch (Exception e) {
         throw motive.java.lang.Exceptions.wrap(e);
      } 
   }

   public int evalInt(String xpathStr) {
      // The cast truncates toward zero and maps NaN to 0: 2.9 gives 2, -2.9 gives -2.
      return (int) evalNum(xpathStr);
   }

   public boolean evalBoolean(String xpathStr) {
      try {
         return evalInternal(xpathStr).bool();
      }
      //-----------------------------------------------------------------------
      catch (Exception e) {
         throw motive.java.lang.Exceptions.wrap(e);
      } 
   }

   public Iterator evalNodeSet(String xpathStr) {
      XObject xobj = evalInternal(xpathStr);
      // Strings, numbers and booleans are rejected, so only node-set results are iterated.
      if (!(xobj instanceof NodeSequence))
         throw new IllegalArgumentException(xpathStr + " does not evaluate " + 
               "to a node-set: " + xobj.getClass().getName());
      
      final NodeSequence nodeSequence = (NodeSequence) xobj;
      return new Iterator() {
         public boolean hasNext() {
            return nodeSequence.getCurrentPos() < nodeSequence.getLength();
         }

         public Object next() {
           int next = nodeSequence.nextNode();
           if (next == DTM.NULL)
              throw new NoSuchElementException();
           
           // Expressions on the returned evaluator are relative to this node, as with /foo/bar
           // then "@x" on each bar.
           XPathEvaluatorImpl rv = new XPathEvaluatorImpl(XPathEvaluatorImpl.this);
           rv._contextNodeHandle = next;
           return rv;
         }

         public void remove() {
            throw new UnsupportedOperationException();
         }
      };
   }
}
