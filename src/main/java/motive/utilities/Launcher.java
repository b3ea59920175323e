/*
 * Builds a class loader from jar/zip directories and class directories named on the command line.
 * It then loads a named class through that loader and calls its public static main with the
 * remaining arguments. main reads the leading dash options in order and collects URLs, with
 * addJarURLs using this class as the FileFilter. It drops excluded URLs, extends the
 * java.class.path property through getClassPath, and installs MyClassLoader as the context loader
 * before the reflective call. A malformed option or a missing class name ends the process through
 * usage.
 */
package motive.utilities;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class Launcher implements FileFilter 
{
  private static boolean ourDebug = false;
  private static final String ourNL = System.getProperty("line.separator");
  private static final String ourUsage = 
	  "usage:  java -jar launcher.jar [options] class [args]" + ourNL +
	  "           where options are:" + ourNL +
	  "            [-jarsdir dir]*    : directory where jars/zips to " + ourNL +
	  "                                 be added to classpath are" + ourNL +
	  "            [-classes dir]*    : directory of classes to be added to classpath" + ourNL +
	  "            [-exclude file]*   : file to exclude " + ourNL +
	  "            [-debug]           : debug launch" + ourNL +
	  "            [-stdout filename] : file to redirect stdout to" + ourNL +
	  "            [-stderr filename] : file to redirect stderr to";

  /**
   * Prints the usage text to standard output and exits with status 1, so no caller code after it
   * runs.
   */
  private final static void usage()
  {
    System.out.println(ourUsage);
    System.exit(1);
  }
  
  public static void main(String[] args) throws java.lang.Exception
  {
    // parse args
    if(args.length < 1) {
      usage();
    }
    
    ArrayList urls = new ArrayList();
    HashSet excludeJars = new HashSet();
    
    int i;
    for(i = 0; i < args.length; i++) {
      String arg = args[i];
      // The first argument without a leading dash is the main class; everything after it goes to
      // that class unparsed, even if it starts with a dash.
      if(!arg.startsWith("-")) break;
      
      if("-debug".equals(arg)) {
	ourDebug = true;
      }
      else if("-jarsdir".equals(arg)) {
	i++;
	if(i<args.length) {
	  addJarURLs(urls, new File(args[i]));
	}
	else { 
	  usage(); 
	}
      }
      else if("-classes".equals(arg)) {
	i++;
	if(i<args.length) {
	  urls.add(new File(args[i]).getCanonicalFile().toURL());
	}
	else { 
	  usage(); 
	}
      }
      else if("-exclude".equals(arg)) {
	i++;
	if(i<args.length) {
	  excludeJars.add(new File(args[i]).getCanonicalFile().toURL());
	}
	else { 
	  usage(); 
	}
      }
      else if("-stdout".equals(arg)) {
	i++;
	if(i<args.length) {
	  // Autoflush is on, so each println on the redirected stream reaches the file at once.
	  PrintStream stdout = new PrintStream(new FileOutputStream(args[i]), true);
	  System.setOut(stdout);
	}
	else { 
	  usage(); 
	}
      }
      else if("-stderr".equals(arg)) {
	i++;
	if(i<args.length) {
	  PrintStream stderr = new PrintStream(new FileOutputStream(args[i]), true);
	  System.setErr(stderr);
	}
	else { 
	  usage(); 
	}
      }
      else {
	usage();
      }
    }
    
    // throw out the excluded jars
    if(ourDebug) {
      System.out.println("excluded jars");
      for(Iterator excludedIterator = excludeJars.iterator(); excludedIterator.hasNext(); ) {
	System.out.println(excludedIterator.next());
      }
    }
    // Exclusion runs after all options are parsed, so -exclude may come before or after the
    // -jarsdir that added the jar. It removes only URLs equal to the canonical file URL of the
    // excluded path.
    urls.removeAll(excludeJars);
    
    // main classname
    String mainClassName = null;
    if(i < args.length) {
      mainClassName = args[i++];
    }
    else { 
      usage(); 
    }
    if(ourDebug) {
      System.out.println("main class = " + mainClassName);
    }
    
    // main args
    String[] mainArgs = null;
    if(i < args.length) {
      mainArgs = new String[args.length - i];
      System.arraycopy(args, i, mainArgs, 0, mainArgs.length);
    }
    else {
      mainArgs = new String[0];
    }
    if(ourDebug) {
      System.out.print("main args = ");
      for(i = 0; i < mainArgs.length; i++) {
	System.out.print(mainArgs[i] + " ");
      }
      System.out.println();
    }
    
    // set classpath
    String classpath = getClassPath(urls);
    // Sets the property for code that reads java.class.path; the actual loading goes through the
    // URLClassLoader built below.
    System.setProperty("java.class.path", classpath);
    if(ourDebug) {
      System.out.println("urls:  " + urls);
      System.out.println("classpath: " + classpath);
    }

    // create a classloader with the jar files
    URL[] urlArray = new URL[urls.size()];
    urls.toArray(urlArray);
    MyClassLoader loader = new MyClassLoader(urlArray);
    urlArray = loader.getURLs();
    if(ourDebug) {
      for(i = 0; i < urlArray.length; i++) {
	System.out.println(urlArray[i]);
      }
    }
    
    // find the main method in the main class and run it
    Thread.currentThread().setContextClassLoader(loader);
    Class mainClass = loader.loadClass(mainClassName);
    Method mainMethod = mainClass.getMethod("main", new Class[]{ String[].class });
    // The argument array is wrapped in Object[] so invoke passes it as the single String[]
    // parameter; the null receiver works because main must be static.
    mainMethod.invoke(null, new Object[]{ mainArgs });
  }
  
  /**
   * Accepts only regular files whose names end in .jar or .zip, in any letter case.
   */
  public boolean accept(File pathname)
  {
    if(!pathname.isFile()) {
      return false;
    }

    String lowercase = pathname.getName().toLowerCase();
    if(lowercase.endsWith(".jar") || lowercase.endsWith(".zip")) {
      return true;
    }
    
    return false;
  }
    
  private static void addJarURLs(List urls, File dir)
    throws MalformedURLException,IOException
  { 
    FileFilter filter = new Launcher();
    // Only the directory's direct children are scanned; listFiles returns null when dir is not a
    // directory or cannot be read, and then nothing is added.
    File[] jars = dir.listFiles(filter);
    if(jars != null) {
      for(int j = 0; j < jars.length; j++) {
	urls.add(jars[j].getCanonicalFile().toURL());
      }
    }
  }
  
  /**
   * Starts from the current java.class.path and appends each URL's path after the platform
   * separator; e.g. existing "app.jar" plus file:/opt/lib/x.jar gives "app.jar:/opt/lib/x.jar" on
   * Unix.
   */
  private static String getClassPath(List urls)
  { 
    StringBuffer classpath = new StringBuffer();
      
    // initialized with what was on the command line
    classpath.append(System.getProperty("java.class.path"));
      
    // append the urls
    for(Iterator it = urls.iterator(); it.hasNext(); ) {
	    String path = ((URL)it.next()).getFile();
	    classpath.append(File.pathSeparator);
	    classpath.append(path);
    }

    return classpath.toString();
  }

  /**
   * Uses the system class loader as parent, so classes already on the launcher's own class path
   * are found there before the added URLs.
   */
  public static class MyClassLoader extends URLClassLoader
  {
    public MyClassLoader(URL[] urls)
    { 
      super(urls);
    }
      
    public Class loadClass(String name) throws java.lang.ClassNotFoundException
    { 
      return super.loadClass(name);
    }
  }
}
