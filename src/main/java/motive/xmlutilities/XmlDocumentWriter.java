/*
 * Turns an arbitrary object into XML: a subclass fills an empty DOM document through the abstract
 * write(Document, Object), and the public write overloads then validate it and serialize it to a
 * string, stream, writer or file. Validation runs only when the schema constructor created a
 * parser; it re-serializes the document to text and parses it, logging rather than throwing on
 * failure. The prettyPrint flag, read on each call, picks the format of the final output.
 */
package motive.xmlutilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;

import motive.logging.Log;

import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public abstract class XmlDocumentWriter
{
	private static final Log log = Log.getLog(XmlDocumentWriter.class);

	/**
	 * Stays null with the no-argument constructor, which turns validate into a no-op.
	 */
	protected DOMParser parser;
	protected boolean prettyPrint;

	public XmlDocumentWriter()
	{
		// Leave the parser null so that we don't do validation.
		this.prettyPrint = false;
	}

	public XmlDocumentWriter(Class locatorClass, String xsd)
	{
		this.parser = createParser(locatorClass, xsd);
		this.prettyPrint = false;
	}

	/**
	 * Returns the given object serialized as an XML document string.
	 */
	public String write(Object data) throws ParserConfigurationException, IOException
	{
		StringWriter writer = new StringWriter();
		// Delegates to the Writer overload, so the returned string has been validated.
		this.write(writer, data);
		return writer.toString();
	}

	/**
	 * Writes the given object data as xml
	 */
	public Document writeDocument(Object data) throws ParserConfigurationException, IOException
	{
		Document doc = DOMUtilities.createEmptyDocument();
		write(doc, data);
		// Validation problems are only logged, so the document is returned even when it fails the
		// schema.
		validate(doc);
		return doc;
	}

	public void write(OutputStream os, Object data) throws IOException
	{
		try
		{
			Document doc = DOMUtilities.createEmptyDocument();
			write(doc, data);
			validate(doc);
			OutputFormat format = createOutputFormat(doc);
			DOMUtilities.serialize(doc, format, os);
		}
		catch(ParserConfigurationException e)
		{
			// Wrapped as unchecked so that IOException is the only declared exception.
			throw new RuntimeException(e);
		}
	}

	public void write(Writer writer, Object data, boolean validate) throws IOException
	{
		try
		{
			Document doc = DOMUtilities.createEmptyDocument();
			write(doc, data);
			// Passing false is the only way to skip the schema check; every other overload
			// validates.
			if (validate)
			{
				validate(doc);		
			}
			OutputFormat format = createOutputFormat(doc);
			DOMUtilities.serialize(doc, format, writer);
		}
		catch(ParserConfigurationException e)
		{
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * Writes the given object data as xml to the given writer.
	 */
	public void write(Writer writer, Object data) throws IOException
	{
		write(writer, data, true);
	}

	/**
	 * Writes the given object data as xml to the given file.
	 */
	public void write(File file, Object data) throws IOException
	{
		FileOutputStream fos = null;
		try
		{
			Document doc = DOMUtilities.createEmptyDocument();
			write(doc, data);
			validate(doc);
			OutputFormat format = createOutputFormat(doc);
			// The file is opened only after building and validating, so a failure before this line
			// leaves any existing file untouched.
			fos = new FileOutputStream(file);			
			DOMUtilities.serialize(doc, format, fos);
		}
		catch (ParserConfigurationException ex)
		{
			throw new RuntimeException(ex);
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch(IOException ignore)
				{
					// Close failures are logged, not thrown, so they cannot replace an exception
					// already propagating from the try block.
					log.error(ignore);
				}
			}
		}
	}

	/**
	 * Validates the given document with the schema parser, if there is one.
	 * Without a parser the document is assumed to be valid; otherwise errors
	 * are logged.
	 */
	public void validate(Document doc)
	{
		if (parser == null)
		{
			return;
		}
		try
		{
			StringWriter writer = new StringWriter();
			// Validation always uses the readable format, whatever prettyPrint is set to.
			OutputFormat format = DOMUtilities.createReadableOutputFormat(doc);
			DOMUtilities.serialize(doc, format, writer);
			StringReader reader = new StringReader(writer.toString());
			parser.parse(reader);
		}
		catch (IOException e)
		{
			// Errors are swallowed here, so callers carry on as if the document were valid.
			log.error(e);
		}
		catch (SAXException e)
		{
			log.error(e);
		}
	}

	/**
	 * Subclasses add their content to the given empty document.
	 */
	public abstract void write(Document doc, Object data);

    protected DOMParser createParser(Class resolverClass, String xsd)
    {
        SchemaValidatingDOMParser parser = SchemaValidatingDOMParser.newInstance(resolverClass, xsd);
        parser.setErrorHandler(new XMLValidationExceptionHandler());
		return parser;
    }

	public boolean isPrettyPrint()
	{
		return prettyPrint;
	}

	public void setPrettyPrint(boolean prettyPrint)
	{
		this.prettyPrint = prettyPrint;
	}

	public OutputFormat createOutputFormat(Document doc)
	{
		if (isPrettyPrint())
		{
			return DOMUtilities.createPrettyPrintOutputFormat(doc);
		}
		else
		{
			return DOMUtilities.createReadableOutputFormat(doc);
		}
	}
}
