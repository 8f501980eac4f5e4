/*
 * Queries a public web page for an electronic invoice (NF-e) by its access key and turns the
 * returned HTML into a NotaFiscal. consultaNFeCompleta POSTs form parameters to a URL picked by
 * getURLConsultaNFe, reads the reply through convertStreamToString, and cleans it with HtmlCleaner
 * into a TagNode tree. A fixed list of visitors then each fill their own part of one shared
 * NotaFiscal from that tree. Any exception along the way is logged and the method returns null
 * instead of a partial result.
 */
package br.com.velvonor.ecf.infraestrutura.importacao.web;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.ConsultaPublicaVisitor;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.impl.DadosNFeVisitor;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.impl.DestinatarioVisitor;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.impl.EmitenteVisitor;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.impl.InfAdicionaisVisitor;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.impl.ItemNotaVisitor;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.impl.TotaisVisitor;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.impl.TransporteVisitor;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

@SuppressWarnings("restriction")
public class ConsultaNFeCompleta {

    private static org.apache.log4j.Logger log = Logger.getLogger(ConsultaNFeCompleta.class);

    /**
     * Construtor da classe
     */
    private ConsultaNFeCompleta() {
	super();
    }

    /**
     * Consulta NF-e completa.
     * @param chaveAcesso
     * @param ambiente
     * @param UF
     * @return
     */
    public static NotaFiscal consultaNFeCompleta(final String chaveAcesso, final AmbienteEnum ambiente, final String UF) {

	// Form body sent as-is: cdPasso=2, taVoltando=0, the environment code from
	// AmbienteEnum.getCodigo() and the access key.
	String urlParameters = "cdPasso=2&taVoltando=0";
	urlParameters += "&data[Nota][ambiente]=" + ambiente.getCodigo();
	urlParameters += "&data[Nota][chaveAcesso]=" + chaveAcesso;

	NotaFiscal nf = null;
	try {
	    // getURLConsultaNFe returns null for any UF other than "41", so new URL(null) throws and
	    // the outer catch makes the method return null.
	    URL url = new URL(getURLConsultaNFe(UF));
	    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	    connection.setDoOutput(true);
	    connection.setDoInput(true);
	    // Redirects are not followed, so the body of whatever response comes back directly is what
	    // gets parsed.
	    connection.setInstanceFollowRedirects(false);
	    connection.setRequestMethod("POST");
	    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	    connection.setRequestProperty("charset", "utf-8");
	    // Content-Length is the byte count of the same parameter string written below.
	    connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
	    connection.setUseCaches(false);

	    try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
		wr.writeBytes(urlParameters);
		wr.flush();
	    } catch (IOException e) {
		log.error("Erro ao consultar a NF-e completa.", e);
	    }

	    String retorno = convertStreamToString(connection.getInputStream());

	    // Disconnect comes after the response has been read.
	    connection.disconnect();
	    HtmlCleaner cleaner = new HtmlCleaner();
	    CleanerProperties props = cleaner.getProperties();
	    props.setOmitComments(true);
	    // Script and style elements and HTML comments are dropped, so visitors only see the
	    // content markup.
	    props.setPruneTags("script,style");

	    final TagNode document = cleaner.clean(retorno);

	    final List<ConsultaPublicaVisitor> visitors = Lists.newArrayList();

	    // Dados da NF-e
	    visitors.add(new DadosNFeVisitor());

	    // Dados do Emitente
	    visitors.add(new EmitenteVisitor());

	    // Dados do Destinatario
	    visitors.add(new DestinatarioVisitor());

	    // Dados do Item da Nota
	    visitors.add(new ItemNotaVisitor());

	    // Dados dos Totais
	    visitors.add(new TotaisVisitor());

	    // Dados do Transporte
	    visitors.add(new TransporteVisitor());

	    // Informacoes Adicionais
	    visitors.add(new InfAdicionaisVisitor());

	    // Each visitor receives the same NotaFiscal instance in list order, so later visitors
	    // build on fields set by earlier ones.
	    nf = new NotaFiscal();
	    for (ConsultaPublicaVisitor builderPart : visitors) {
		builderPart.visit(document, nf);
	    }

	} catch (Exception e) {
	    log.error("Erro ao consultar a NF-e completa.", e);
	    nf = null;
	}

	return nf;
    }


    /**
     * Only the UF code "41" has a URL; every other value yields null.
     */
    private static String getURLConsultaNFe(final String UF) {

	if(UF.equals("41")) {
	    return "https://www.receita.pr.gov.br/nfe-consulta/consulta_publica/index";
	}

	return null;
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks until read returns -1; a null stream
     * gives "" and a read failure is logged at debug level and rethrown.
     */
    public static String convertStreamToString(final InputStream is) throws IOException {
	if (is != null) {
	    char[] buffer = new char[1024];
	    try (Writer writer = new StringWriter();
		    Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
		int n;
		while ((n = reader.read(buffer)) != -1) {
		    writer.write(buffer, 0, n);
		}
		return writer.toString();
	    } catch (IOException e) {
		log.debug(e);
		throw e;
	    }
	} else {
	    return "";
	}
    }

}
