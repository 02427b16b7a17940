/*
 * Connects jcifs NTLM messages to HttpClient's NTLMEngine. generateType1Msg builds the negotiate
 * message. generateType3Msg decodes the server's Base64 Type 2 challenge and answers it with the
 * credentials, taking the Type 3 flags from that challenge. Both return Base64 text.
 */
package com.Tortavex.ikuihuaparent.utils;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

import java.io.IOException;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

/**
 * NTLM 认证消息（Type 1 协商、Type 3 应答），由 jcifs 按其默认标志生成，供 NTLMSchemeFactory 的 NTLMScheme 使用。
 */
public class JCIFSEngine implements NTLMEngine {

	@Override
	public String generateType1Msg(String domain, String workstation) throws NTLMEngineException {
		Type1Message type1 = new Type1Message(Type1Message.getDefaultFlags(), domain, workstation);
		return Base64.encode(type1.toByteArray());
	}

	/**
	 * challenge 是服务器 Type 2 消息的 Base64。
	 */
	@Override
	public String generateType3Msg(String username, String password, String domain, String workstation,
			String challenge) throws NTLMEngineException {
		Type2Message type2;
		try {
			type2 = new Type2Message(Base64.decode(challenge));
		} catch (IOException e) {
			// A malformed challenge is reported as NTLMEngineException, the checked exception
			// these interface methods declare.
			throw new NTLMEngineException("NTLM type 2 消息无效", e);
		}
		Type3Message type3 = new Type3Message(type2, password, domain, username, workstation,
				Type3Message.getDefaultFlags(type2));
		return Base64.encode(type3.toByteArray());
	}
}
