package com.ti.ccstudio.lerm.model;

import org.eclipse.osgi.util.NLS;

/**
 * The plug-in's messages, from messages.properties beside this class.
 */
public class ExtMsg extends NLS
{
	private static final String BUNDLE_NAME = "com.ti.ccstudio.lerm.model.messages";

	public static String ExprData_Unknown;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, ExtMsg.class);
	}
}
