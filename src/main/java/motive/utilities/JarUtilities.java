/*
 * Opens a jar from a URL and reads its manifest. For each per-entry section whose attribute named
 * beanName equals true in any case, it loads the class and builds an instance with the no-argument
 * constructor. The result is null when the manifest is missing or nothing matches. Any exception
 * is logged and the beans built so far are returned. The stream is closed in finally.
 */
package motive.utilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import motive.logging.Log;

public class JarUtilities
{

	private final static Log log = Log.getLog(JarUtilities.class);

	public static List instantiateBeansFromJar(URL jarURL, String beanName)
	{
		JarInputStream jis = null;
		List objs = null;
		try
		{
			log.debug("JarUtilities.instantiateBeansFromJar loading jar: " + jarURL);
			jis = new JarInputStream(jarURL.openStream());
			Manifest manifest = jis.getManifest(); 
			if (manifest == null)
			{
				log.error("JarUtilities.instantiateBeansFromJar: " + jarURL + " has no manifest");
				return null;
			}
			Map entries = manifest.getEntries();
			log.trace("JarUtilities.instantiateBeansFromJar: manifest: " + manifest);
			log.trace("entries: " + entries); 
			for (Iterator i = entries.keySet().iterator(); i.hasNext();)
			{
				String className = (String) i.next();
				Attributes attrs = manifest.getAttributes(className);
				log.trace("className: " + className);
				// The attribute name is beanName itself, so one manifest can mark classes for
				// several bean kinds.
				String isBeanType = attrs.getValue(new Attributes.Name(beanName));
				log.trace("beanName: " + beanName);
				log.trace("isBeanType: " + isBeanType);
				if ((isBeanType != null) && (isBeanType.equalsIgnoreCase("true")))
				{
					log.trace("className: " + className);
					// Example: "com/x/MyBean.class" becomes "com/x/MyBean" and then
					// "com.x.MyBean".
					if (className.toLowerCase().endsWith(".class"))
						className = className.substring(0, className.lastIndexOf(".class"));
					className = className.replace('/', '.');
					log.trace("JarUtilities.instantiateBeansFromJar: className: " + className);
					// Class.forName resolves through the class loader of this class, not through
					// the jar stream just read.
					Class beanClass = Class.forName(className);
					log.trace("cl: " + beanClass);  
					Object obj = beanClass.newInstance();
					log.trace("obj: " + obj); 
					// Created lazily, so a null result means no entry matched.
					if (objs == null) objs = new ArrayList();
					objs.add(obj);
				}
			}
			return objs;
		}
		catch (Exception ex)
		{
			log.error("JarUtilities.instantiateBeansFromJar:", ex);
			// beans instantiated before the failure are still returned
			return objs;
		}
		finally
		{
			// Close failures are ignored so they cannot replace the result being returned.
			try
			{
				if (jis != null)
					jis.close();
			}
			catch (Exception ex2)
			{  
			}
		}
	}
}
