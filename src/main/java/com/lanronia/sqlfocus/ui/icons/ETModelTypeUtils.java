/*
 * Maps model element types to shared image enums. The type-to-image associations are read once,
 * when the class loads, from an XML resource that Commons Digester parses using rules from a
 * second XML resource. toETSharedImageEnum then scans those associations in file order.
 */
package com.lanronia.sqlfocus.ui.icons;

import com.lanronia.common.datasource.core.support.ETElementTypeEnum;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqlfocus.ui.SQLFocusUIPlugin;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.commons.logging.Log;

@SuppressWarnings("all")
public final class ETModelTypeUtils
{
	private static Log log = ETLogFactory.getLog(SQLFocusUIPlugin.getDefault(), ETModelTypeUtils.class);

	private static final String CONFIG_FILE = "com/lanronia/sqlfocus/ui/icons/config/ImageAssociationConfig.xml";

	private static final String DIGESTER_FILE = "com/lanronia/sqlfocus/ui/icons/config/ImageAssociationConfigDigester.xml";

	/**
	 * The digester rules must produce a Vector of TypeImageAssociation as the parsed root object
	 * for this cast to hold.
	 */
	private static final Vector<TypeImageAssociation> AVAILABLE_ASSOCIATIONS =
		(Vector<TypeImageAssociation>) digestInternalXMLFile(DIGESTER_FILE, CONFIG_FILE);

	/*
	 * Class cannot be instantiated
	 */
	private ETModelTypeUtils()
	{
		super();
	}

	/**
	 * Method toETSharedImageEnum.
	 * 
	 * @param elementType
	 * 
	 * @return ETSharedImageEnum
	 */
	public static ETSharedImageEnum toETSharedImageEnum(
			ETElementTypeEnum elementType)
	{
		Iterator<TypeImageAssociation> iter = AVAILABLE_ASSOCIATIONS.iterator();
		for (; iter.hasNext();)
		{
			TypeImageAssociation association = iter.next();
			// Type names are compared ignoring case, and the first match in file order wins; for
			// example, an element named "Table" matches an association whose object type is
			// "TABLE".
			if (association.getObjectType().equalsIgnoreCase(elementType.getName()))
			{
				return ETSharedImageEnum.getEnum(association.getImageID());
			}
		}
		// No match yields the NOTFOUND constant, not null.
		return ETSharedImageEnum.NOTFOUND;
	}

	//	 internal methods follow below

	/**
	 * @param digesterFile the digester rules resource
	 * @param xmlFile	the XML resource to parse
	 * @return Object
	 */
	public static Object digestInternalXMLFile(String digesterFile, String xmlFile)
	{
		URL url = SQLFocusUIPlugin.class.getClassLoader().getResource(digesterFile);
		// A missing rules resource throws, whereas a failure while parsing the XML resource is
		// only logged.
		if (url == null)
		{
			// for an internal app, this is FATAL!
			throw new RuntimeException("Digest XML Failed");
		}
		Digester digester = DigesterLoader.createDigester(url);
		digester.setNamespaceAware(false);
		digester.setValidating(false);
		digester.setClassLoader(SQLFocusUIPlugin.class.getClassLoader());
		Object o = null;
		try
		{
			InputStream stream = SQLFocusUIPlugin.class.getClassLoader().getResourceAsStream(
					xmlFile);
			if (stream == null)
			{
				stream = SQLFocusUIPlugin.class.getClassLoader().getResourceAsStream(
						xmlFile);
			}
			try (InputStream in = stream)
			{
				o = digester.parse(in);
			}
		}
		catch (Exception e)
		{

			// Any parse error ends here, and null is returned to the caller.
			log.error(e, e);
		}
		return o;
	}
}
