/*
 * Stand-in for the SIEG XML vault upload (up.sieg.com / the URL of the integration parameters), which
 * can't be had here. 003's SiegApi posts to the "URL da API" of the SIEG integration (Parâmetros de
 * integração com a contabilidade), so that URL is set to http://127.0.0.1:<port>/ (any path and query).
 * A POST whose body is a well-formed XML document is stored as <folder>/<digits of its Id, or the time>.xml and
 * answered {"Message": "Importado com sucesso"}; anything else gets 400 with another Message.
 */
package br.com.velvonor.stubs.servicos;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;

public class CofreSieg extends ServicoHttp {

	private final Path pasta;

	public CofreSieg(int porta, Path pasta) throws IOException {
		super(porta);
		this.pasta = Files.createDirectories(pasta);
	}

	@Override
	protected void atender(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestMethod().equals("POST")) {
			responder(exchange, 405, Map.of("Message", "Use POST"));
			return;
		}
		byte[] xml = exchange.getRequestBody().readAllBytes();
		Document documento;
		try {
			DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			fabrica.setNamespaceAware(true);
			documento = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			responder(exchange, 400, Map.of("Message", "XML inválido: " + e.getMessage()));
			return;
		}
		Path arquivo = pasta.resolve(chaveAcesso(documento) + ".xml");
		Files.write(arquivo, xml);
		System.out.println("SIEG: XML recebido em " + arquivo);
		responder(exchange, 200, Map.of("Message", "Importado com sucesso"));
	}

	/** The digits of the first Id of an inf* element (the access key of an NF-e, CT-e, CF-e..., with the event code of an event), else the time. */
	private static String chaveAcesso(Document documento) {
		NodeList elementos = documento.getElementsByTagNameNS("*", "*");
		for (int i = 0; i < elementos.getLength(); i++) {
			String id = ((Element) elementos.item(i)).getAttribute("Id").replaceAll("\\D", "");
			if (elementos.item(i).getLocalName().startsWith("inf") && id.length() >= 44) {
				return id;
			}
		}
		return String.valueOf(System.currentTimeMillis());
	}
}
