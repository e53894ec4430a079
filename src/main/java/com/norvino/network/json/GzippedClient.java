/*
 * Sits in front of another Retrofit Client. The request passes through unchanged, and when a
 * response header named Content-Encoding has the value gzip, ignoring case, the body is inflated
 * fully into memory. A new Response then carries the same URL, status, reason and headers around
 * the inflated bytes; other responses are returned as they are.
 */
package com.norvino.network.json;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

// Wraps a client and inflates gzip-encoded response bodies.
public class GzippedClient implements Client {
	private Client wrappedClient;

	public GzippedClient(Client client) {
		wrappedClient = client;
	}


	@Override
	public Response execute(Request request) throws IOException {

		Response response = wrappedClient.execute(request);
		boolean isGziped = false;
		for (Header header : response.getHeaders()) {
			// A header with a null name or value is skipped instead of failing on toLowerCase.
			if (header.getName() != null && header.getName().toLowerCase().equals("content-encoding") && header.getValue() != null && header.getValue().toLowerCase().equals("gzip")) {
				isGziped = true;
				break;
			}
		}

		if(isGziped){
			BufferedInputStream gZippedResponse = null;
			ByteArrayOutputStream out = null;
			try{
				gZippedResponse = new BufferedInputStream(new GZIPInputStream(response.getBody().in()));
				out = new ByteArrayOutputStream();
				int ch;
				while ((ch = gZippedResponse.read()) != -1){
					out.write(ch);
				}
				// Keeps the original MIME type, so converters see the same content type over the
				// plain bytes.
				TypedByteArray inflatedBody = new TypedByteArray(response.getBody().mimeType(), out.toByteArray());
				response = new Response(response.getUrl(),response.getStatus(),response.getReason(),response.getHeaders(), inflatedBody);
			}finally{
				// Runs even when inflation throws, and the IOException still reaches the caller.
				if (gZippedResponse!=null) gZippedResponse.close();
				if (out!=null) out.close();
			}
		}

		return response;
	}
}
