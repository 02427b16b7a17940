/*
 * Supplies Apache HttpClient with a new NTLMScheme built on JCIFSEngine each time newInstance is
 * called; the params argument is not read.
 */
package com.Tortavex.ikuihuaparent.utils;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

public class NTLMSchemeFactory implements AuthSchemeFactory
{

	public NTLMSchemeFactory()
	{
	}

	@Override
	public AuthScheme newInstance(final HttpParams params)
	{
		return new NTLMScheme(new JCIFSEngine());
	}
}
