package motive.utilities;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Getopts parses command line options in the style of Unix getopt. The option
 * string lists the option characters:
 * <ul>
 * <li>A character followed by ':' is an option that takes a parameter
 * <li>Any other character is a unary switch
 * </ul>
 * Command line options are prefixed with a '-'; a parameter may follow its
 * option directly or as the next argument.
 * 
 */
public class Getopts
{
	/** holds the Switch and param pairs */
	Hashtable ht = new Hashtable();
	/**
	 * has the options been parsed? This doesn't guarantee values are valid. Just
	 * that the underlying object is initialized
	 */
	boolean initialized = false;
	/** original String init parameter */
	String opts;

	/**
	 * "ab:" makes -a a switch (stored as false) and -b a parameter option (stored as ""). A
	 * repeated letter keeps its last definition.
	 */
	public Getopts(String options)
	{
		opts = options;
		for (int i = 0; i < options.length(); i++)
		{
			Character ch = new Character(options.charAt(i));
			if (((i + 1) < options.length()) && (options.charAt(i + 1) == ':'))
			{
				ht.put(ch, new String(""));
				i++;
			}
			else
			{
				ht.put(ch, new Boolean(false));
			}
		}
		initialized = true;
	}

	/**
	 * process the command line args and set the flags and parameter values
	 * appropriately.
	 * 
	 * @param args
	 *          the command line arguments
	 * @throws GetoptsParseException
	 *           something wrong with the argument list
	 */
	public String[] parseArgs(String[] args) throws GetoptsParseException
	{
		try
		{
			int i;
			for (i = 0; i < args.length; i++)
			{
				// Parsing stops at the first empty argument or the first one not starting with
				// '-'. That argument and all later ones are returned.
				if ((args[i].length() <= 0) || (args[i].charAt(0) != '-'))
					break;

				// Switches may be grouped, as in "-xv".
				for (int j = 1; j < args[i].length(); j++)
				{
					char c = args[i].charAt(j);
					Object o = value(c);
					if (o instanceof Boolean)
					// unary option
					{
						setOptionValue(c, true);
					}
					else
					// option with parameter
					{
						j++;
						if (j >= args[i].length())
						{
							// "-b value" takes the next argument, even if it starts with '-'.
							// "-bvalue" takes the rest of the same argument.
							i++;
							j = 0;
							if (i >= args.length)
								throw new GetoptsParseException("Invalid arglist after -" + c + " [valid opts: " + opts + ']');
						}
						setOptionValue(c, args[i].substring(j));
						// Once a parameter is taken, the rest of the argument is not read as
						// switches.
						j = args[i].length(); // terminates for loop
					}
				}
			}
			String[] restargs = new String[args.length - i];
			System.arraycopy(args, i, restargs, 0, args.length - i);
			return restargs;
		}
		catch (RuntimeException e)
		{
			// Unknown options, including "--", fail in value() and come out as
			// GetoptsParseException.
			throw new GetoptsParseException(e);
		}
	}

	public void setOptionValue(char ch, boolean b)
	{
		ht.put(new Character(ch), new Boolean(b));
	}

	public void setOptionValue(char ch, String s)
	{
		ht.put(new Character(ch), s);
	}

	public boolean isOptionOn(char ch)
	{
		// Unknown options throw IllegalArgumentException. A parameter option throws
		// ClassCastException here.
		Boolean b = (Boolean) value(ch);
		return b.booleanValue();
	}

	public String getOptionValue(char ch)
	{
		// Switches give "true" or "false". Parameter options that were never set give "".
		Object o = value(ch);
		String s = null;
		if (o != null)
		{
			s = o.toString();
		}
		return s;
	}

	private Object value(char c)
	{
		Object rv = ht.get(new Character(c));
		if (rv == null)
			throw new IllegalArgumentException("Invalid option " + c + " [valid opts: " + opts + ']');
		return rv;
	}

	public String toString()
	{
		String rv = "options: ";
		for (Enumeration e = ht.keys(); e.hasMoreElements();)
		{
			Character c = (Character) e.nextElement();
			rv += "\n\t[-" + c.charValue() + "=" + ht.get(c).toString() + "]";
		}
		return rv;
	}

	/**
	 * The first argument is the option string. The rest are parsed against it.
	 */
	public static void main(String[] rargs)
	{
		if (rargs.length < 1)
		{
			System.err.println("Usage: Getopts opts arg1 arg2 ... argn\n");
			System.exit(1);
		}
		try
		{
			String[] args = new String[rargs.length - 1];
			System.arraycopy(rargs, 1, args, 0, rargs.length - 1);
			for (int i = 0; i < rargs.length; i++)
			{
				System.out.println("rargs[" + i + "] : " + rargs[i]);
			}
			Getopts opts = new Getopts(rargs[0]);
			args = opts.parseArgs(args);
			System.out.println(opts);
			for (int i = 0; i < args.length; i++)
			{
				System.out.println("left args[" + i + "] : " + args[i]);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.exit(2);
		}

		System.exit(0);
	}

}
