/*
 * Posts an XML string as a UTF-8 request body to a given URL with Apache HttpClient. The response
 * body and status code go to the inherited processarRetorno, and its status-and-map pair is the
 * result. A new client is built for each call and closed when the call ends.
 */
package br.com.velvonor.ecf.api;

import br.com.velvonor.ecf.aplicacao.utils.Pair;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;

public class IntegradorVelvonorApi extends ApiAbstract {

    private Logger log = Logger.getLogger(getClass());

    protected Pair<Integer, Map<String, String>> sendPost(String url, String xml) throws IOException {

        // The return expression runs before try-with-resources closes the client, so the response
        // content is read while the connection is still open.
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpPost post = new HttpPost(url);
        post.setConfig(getRequestConfig());

        HttpEntity entity = new StringEntity(xml, "UTF-8");
        post.setEntity(entity);

        // The log lines run only after execute returns, so a request that throws leaves no log
        // entry here.
        HttpResponse response = client.execute(post);
        log.info("Sending 'POST' request to URL : " + url);
        log.info("Post parameters : " + post.getEntity());
        log.info("Response Code : " + response.getStatusLine().getStatusCode());

        return processarRetorno(response.getEntity().getContent(), response.getStatusLine().getStatusCode());
        }
    }

}
