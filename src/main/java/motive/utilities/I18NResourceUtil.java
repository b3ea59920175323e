package motive.utilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import motive.logging.Log;

public class I18NResourceUtil
{

	private static Log log = Log.getLog(I18NResourceUtil.class);

	/**
	 * Read once at class load. Later changes to the log level are not seen.
	 */
	private static boolean debugging = log.isDebugEnabled();

	/**
	 * Looks up a message in a resource bundle; falls back to the message key.
	 *
	 * @param messageKey
	 * @param bundleKey
	 * @return
	 */
	public static String getLocalizedString(String messageKey, String bundleKey, Locale locale)
	{
		// When the bundle or key is missing, the key itself is returned and a warning is logged.
		String localizedString = messageKey; // by default, return the message key
		try
		{
			ResourceBundle rb = ResourceBundle.getBundle(bundleKey, locale);
			if (rb == null)
			{
				log.warn("Could not locate resource bundle: " + bundleKey + " for locale: " + locale);
				rb = ResourceBundle.getBundle(bundleKey);
			}

			if (rb != null)
			{
				localizedString = rb.getString(messageKey).toString();
			}
			else
			{
				log.error("Could not locate resource bundle: " + bundleKey);
			}
		}
		catch (MissingResourceException mre)
		{
			log.warn(mre.toString());
		}
		return localizedString;
	}

	/**
	 *
	 * @param messageKey
	 *          a key into a resource bundle
	 * @param bundleKey
	 *          a fully qualified class path of a resource bundle
	 * @param messageArguments
	 * @return
	 */
	public static String generateMessage(String messageKey, // some key into a
			// resource bundle
			String bundleKey, // a property file
			Locale locale, List messageArguments)
	{
		String message = messageKey; // default message is the message key
		try
		{
			message = getLocalizedString(messageKey, bundleKey, locale);
			Iterator it = messageArguments.iterator();
			ArrayList args = new ArrayList();
			while (it.hasNext())
			{
				args.add(it.next());
			}
			// Arguments fill {0}, {1}... in list order: "Hi {0}" with ["Ann"] gives "Hi Ann". On
			// any failure, such as null arguments, the localized text is returned unformatted.
			return MessageFormat.format(message, args.toArray());
		}
		catch (Exception e)
		{
			if (debugging)
				log.debug("Could not resolve message with key: " + messageKey);
		}
		return message;
	}

}
