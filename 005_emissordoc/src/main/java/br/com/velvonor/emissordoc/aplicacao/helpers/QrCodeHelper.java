/*
 * Builds the NFC-e QR code address and image, and looks up each state's public query addresses in
 * a static table keyed by state code. Both urlQrCode overloads gather the access key, environment,
 * offline flag, issue day and total, either from the signed XML or from a stored note. They pass
 * these to montarUrlQrCode, which checks the CSC data, assembles the pipe-separated parameters,
 * hashes them with the CSC and prefixes the state's address. montarQrCode renders that address as
 * a black-and-white PNG on disk. The static block fills the table once, and the code here only
 * reads it afterwards.
 */
package br.com.velvonor.emissordoc.aplicacao.helpers;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEmissaoNfceEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.QrCodeException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.INotaFiscalConsumidor;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe;
import br.com.velvonor.emissordoc.infraestrutura.construtores.ConstrutorJaxbAbstract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * QR code of the NFC-e (version 2 of the QR code layout) and the public query addresses of each
 * state.
 */
public class QrCodeHelper {

	/**
	 * Second field of every parameter string, right after the access key.
	 */
	private static final String VERSAO_QRCODE = "2";
	/**
	 * Requested width and height, in pixels, of the encoded matrix and therefore of the PNG.
	 */
	private static final int TAMANHO_IMAGEM = 300;

	/**
	 * Per state: QR code address in production and in homologation, then the access key query
	 * address in production and in homologation.
	 */
	private static final Map<String, String[]> URLS = new HashMap<>();

	static {
		// Keys are upper-case two-letter state codes matched exactly, so a lower-case or unknown
		// uf finds no entry. Several states repeat one address for both environments.
		URLS.put("AC", new String[] { "http://www.sefaznet.ac.gov.br/nfce/qrcode", "http://www.hml.sefaznet.ac.gov.br/nfce/qrcode",
				"www.sefaznet.ac.gov.br/nfce/consulta", "www.hml.sefaznet.ac.gov.br/nfce/consulta" });
		URLS.put("AL", new String[] { "http://nfce.sefaz.al.gov.br/QRCode/consultarNFCe.jsp", "http://nfce.sefaz.al.gov.br/QRCode/consultarNFCe.jsp",
				"www.sefaz.al.gov.br/nfce/consulta", "www.sefaz.al.gov.br/nfce/consulta" });
		URLS.put("AM", new String[] { "http://sistemas.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp", "http://homnfce.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp",
				"www.sefaz.am.gov.br/nfce/consulta", "www.sefaz.am.gov.br/nfce/consulta" });
		URLS.put("AP", new String[] { "https://www.sefaz.ap.gov.br/nfce/nfcep.php", "https://www.sefaz.ap.gov.br/nfcehml/nfce.php",
				"www.sefaz.ap.gov.br/nfce/consulta", "www.sefaz.ap.gov.br/nfce/consulta" });
		URLS.put("BA", new String[] { "http://nfe.sefaz.ba.gov.br/servicos/nfce/modulos/geral/NFCEC_consulta_chave_acesso.aspx",
				"http://hnfe.sefaz.ba.gov.br/servicos/nfce/modulos/geral/NFCEC_consulta_chave_acesso.aspx",
				"www.sefaz.ba.gov.br/nfce/consulta", "hinternet.sefaz.ba.gov.br/nfce/consulta" });
		URLS.put("CE", new String[] { "http://nfce.sefaz.ce.gov.br/pages/ShowNFCe.html", "http://nfceh.sefaz.ce.gov.br/pages/ShowNFCe.html",
				"www.sefaz.ce.gov.br/nfce/consulta", "www.sefaz.ce.gov.br/nfce/consulta" });
		URLS.put("DF", new String[] { "http://www.fazenda.df.gov.br/nfce/qrcode", "http://www.fazenda.df.gov.br/nfce/qrcode",
				"www.fazenda.df.gov.br/nfce/consulta", "www.fazenda.df.gov.br/nfce/consulta" });
		URLS.put("ES", new String[] { "http://app.sefaz.es.gov.br/ConsultaNFCe/qrcode.aspx", "http://homologacao.sefaz.es.gov.br/ConsultaNFCe/qrcode.aspx",
				"www.sefaz.es.gov.br/nfce/consulta", "www.sefaz.es.gov.br/nfce/consulta" });
		URLS.put("GO", new String[] { "https://nfeweb.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe", "https://nfewebhomolog.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe",
				"www.sefaz.go.gov.br/nfce/consulta", "www.sefaz.go.gov.br/nfce/consulta" });
		URLS.put("MA", new String[] { "http://www.nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp", "http://www.hom.nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp",
				"www.sefaz.ma.gov.br/nfce/consulta", "www.sefaz.ma.gov.br/nfce/consulta" });
		URLS.put("MG", new String[] { "https://portalsped.fazenda.mg.gov.br/portalnfce/sistema/qrcode.xhtml",
				"https://hportalsped.fazenda.mg.gov.br/portalnfce/sistema/qrcode.xhtml",
				"https://portalsped.fazenda.mg.gov.br/portalnfce", "https://hportalsped.fazenda.mg.gov.br/portalnfce" });
		URLS.put("MS", new String[] { "http://www.dfe.ms.gov.br/nfce/qrcode", "http://www.dfe.ms.gov.br/nfce/qrcode",
				"http://www.dfe.ms.gov.br/nfce/consulta", "http://www.dfe.ms.gov.br/nfce/consulta" });
		URLS.put("MT", new String[] { "http://www.sefaz.mt.gov.br/nfce/consultanfce", "http://homologacao.sefaz.mt.gov.br/nfce/consultanfce",
				"http://www.sefaz.mt.gov.br/nfce/consultanfce", "http://homologacao.sefaz.mt.gov.br/nfce/consultanfce" });
		URLS.put("PA", new String[] { "https://appnfc.sefa.pa.gov.br/portal/view/consultas/nfce/nfceForm.seam",
				"https://appnfc.sefa.pa.gov.br/portal-homologacao/view/consultas/nfce/nfceForm.seam",
				"www.sefa.pa.gov.br/nfce/consulta", "www.sefa.pa.gov.br/nfce/consulta" });
		URLS.put("PB", new String[] { "http://www.sefaz.pb.gov.br/nfce", "http://www.sefaz.pb.gov.br/nfcehom",
				"www.sefaz.pb.gov.br/nfce/consulta", "www.sefaz.pb.gov.br/nfcehom" });
		URLS.put("PE", new String[] { "http://nfce.sefaz.pe.gov.br/nfce/consulta", "http://nfcehomolog.sefaz.pe.gov.br/nfce/consulta",
				"nfce.sefaz.pe.gov.br/nfce/consulta", "nfcehomolog.sefaz.pe.gov.br/nfce/consulta" });
		URLS.put("PI", new String[] { "http://www.sefaz.pi.gov.br/nfce/qrcode", "http://www.sefaz.pi.gov.br/nfce/qrcode",
				"www.sefaz.pi.gov.br/nfce/consulta", "www.sefaz.pi.gov.br/nfce/consulta" });
		URLS.put("PR", new String[] { "http://www.fazenda.pr.gov.br/nfce/qrcode", "http://www.fazenda.pr.gov.br/nfce/qrcode",
				"http://www.fazenda.pr.gov.br/nfce/consulta", "http://www.fazenda.pr.gov.br/nfce/consulta" });
		URLS.put("RJ", new String[] { "https://consultadfe.fazenda.rj.gov.br/consultaNFCe/QRCode", "https://consultadfe.fazenda.rj.gov.br/consultaNFCe/QRCode",
				"www.fazenda.rj.gov.br/nfce/consulta", "www.fazenda.rj.gov.br/nfce/consulta" });
		URLS.put("RN", new String[] { "http://nfce.set.rn.gov.br/consultarNFCe.aspx", "http://hom.nfce.set.rn.gov.br/consultarNFCe.aspx",
				"www.set.rn.gov.br/nfce/consulta", "www.set.rn.gov.br/nfce/consulta" });
		URLS.put("RO", new String[] { "http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp", "http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp",
				"www.sefin.ro.gov.br/nfce/consulta", "www.sefin.ro.gov.br/nfce/consulta" });
		URLS.put("RR", new String[] { "https://www.sefaz.rr.gov.br/servlet/qrcode", "https://www.sefaz.rr.gov.br/servlet/qrcode",
				"www.sefaz.rr.gov.br/nfce/consulta", "www.sefaz.rr.gov.br/nfce/consulta" });
		URLS.put("RS", new String[] { "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx", "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx",
				"www.sefaz.rs.gov.br/nfce/consulta", "www.sefaz.rs.gov.br/nfce/consulta" });
		URLS.put("SC", new String[] { "https://sat.sef.sc.gov.br/nfce/consulta", "https://hom.sat.sef.sc.gov.br/nfce/consulta",
				"https://sat.sef.sc.gov.br/nfce/consulta", "https://hom.sat.sef.sc.gov.br/nfce/consulta" });
		URLS.put("SE", new String[] { "http://www.nfce.se.gov.br/nfce/qrcode", "http://www.hom.nfe.se.gov.br/nfce/qrcode",
				"http://www.nfce.se.gov.br/nfce/consulta", "http://www.hom.nfe.se.gov.br/nfce/consulta" });
		URLS.put("SP", new String[] { "https://www.nfce.fazenda.sp.gov.br/NFCeConsultaPublica/Paginas/ConsultaQRCode.aspx",
				"https://www.homologacao.nfce.fazenda.sp.gov.br/NFCeConsultaPublica/Paginas/ConsultaQRCode.aspx",
				"https://www.nfce.fazenda.sp.gov.br/consulta", "https://www.homologacao.nfce.fazenda.sp.gov.br/consulta" });
		URLS.put("TO", new String[] { "http://www.sefaz.to.gov.br/nfce/qrcode", "http://homologacao.sefaz.to.gov.br/nfce/qrcode",
				"www.sefaz.to.gov.br/nfce/consulta", "homologacao.sefaz.to.gov.br/nfce/consulta" });
	}

	/**
	 * Throwing here means even a reflective call cannot create an instance; every member of the
	 * class is static.
	 */
	private QrCodeHelper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * QR code address of a signed NFC-e; digestValue is the Base64 DigestValue of its signature,
	 * used only by the offline contingency form.
	 */
	public static String urlQrCode(TNFe nfe, ICertificadoDigitalDocumentoFiscal certificado, String digestValue, String uf)
			throws NoCertificateException, QrCodeException {
		// Reads everything from the signed XML, so the values match the ones that were signed.
		TNFe.InfNFe infNFe = nfe.getInfNFe();
		// substring(3) drops the first three characters of the Id, leaving the key that follows
		// its prefix. tpEmis "9" is the offline form. In a dhEmi of the form
		// yyyy-MM-ddThh:mm:ssTZD, characters 8 and 9 are the two-digit day.
		return montarUrlQrCode(infNFe.getId().substring(3), infNFe.getIde().getTpAmb(), "9".equals(infNFe.getIde().getTpEmis()),
				infNFe.getIde().getDhEmi().substring(8, 10), infNFe.getTotal().getICMSTot().getVNF(), digestValue, certificado, uf);
	}

	/**
	 * The same address built from a stored note, for its DANFE.
	 */
	public static String urlQrCode(INotaFiscalConsumidor nota, ICertificadoDigitalDocumentoFiscal certificado, String digestValue,
			String uf) throws NoCertificateException, QrCodeException {
		// Takes the same fields from the stored note. The day is formatted in the JVM's default
		// time zone, and the total goes through the same BigDecimal formatting as the layout, so
		// the hashed text follows that format.
		return montarUrlQrCode(nota.getChaveAcesso(), nota.getTipoAmbiente().getCodigo(),
				TipoEmissaoNfceEnum.CONTINGENCIA_OFFLINE.equals(nota.getTipoEmissaoNota()),
				new SimpleDateFormat("dd").format(nota.getDataEmissao()), ConstrutorJaxbAbstract.formatarBigDecimal(nota.getValorTotal()),
				digestValue, certificado, uf);
	}

	/**
	 * Writes the QR code of the note as a PNG image at path.
	 */
	public static void montarQrCode(INotaFiscalConsumidor nota, ICertificadoDigitalDocumentoFiscal certificado, String path, String uf)
			throws NoCertificateException, QrCodeException {
		// Uses the digest stored with the note; if an offline note has none, montarUrlQrCode
		// throws before anything is written.
		String url = urlQrCode(nota, certificado, nota.getDigestValue(), uf);
		try {
			// Encodes the whole address, query string included, into a square matrix of the
			// requested size.
			BitMatrix matriz = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, TAMANHO_IMAGEM, TAMANHO_IMAGEM);
			BufferedImage imagem = new BufferedImage(matriz.getWidth(), matriz.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < matriz.getWidth(); x++) {
				for (int y = 0; y < matriz.getHeight(); y++) {
					// Set modules become black pixels and all others white, giving a plain
					// two-colour image.
					imagem.setRGB(x, y, matriz.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			File arquivo = new File(path);
			// A bare file name has no parent, so the image is written relative to the working
			// directory and no directory is created.
			if (arquivo.getParentFile() != null) {
				arquivo.getParentFile().mkdirs();
			}
			ImageIO.write(imagem, "png", arquivo);
		} catch (WriterException | IOException e) {
			// Both the encoding and the I/O failures reach the caller as QrCodeException, with the
			// original error as the cause.
			throw new QrCodeException(e);
		}
	}

	/**
	 * Address where the consumer queries the note by its access key (urlChave); null for a state
	 * with no NFC-e.
	 */
	public static String getUrlChaveNotaFiscalConsumidor(String tipoAmbiente, String uf) {
		String[] urls = URLS.get(uf);
		// Column 2 is the production query address. Any other environment code, not only the
		// homologation one, selects column 3. An unknown uf yields null rather than an exception.
		return urls == null ? null : urls[AmbienteEnum.PRODUCAO.getCodigo().equals(tipoAmbiente) ? 2 : 3];
	}

	/**
	 * Online: chave|2|tpAmb|cIdToken|hash. Offline contingency: chave|2|tpAmb|day of issue|vNF|
	 * DigestValue in hexadecimal|cIdToken|hash. The hash is the SHA-1, in upper-case hexadecimal, of
	 * the parameters followed by the CSC; cIdToken is the CSC id without leading zeros.
	 */
	private static String montarUrlQrCode(String chave, String tipoAmbiente, boolean offline, String diaEmissao, String valorTotal,
			String digestValue, ICertificadoDigitalDocumentoFiscal certificado, String uf) throws NoCertificateException, QrCodeException {
		// The checks run in this order: certificate, then CSC id, then CSC. The message of the
		// first failing check tells which one is missing; a value of only spaces counts as
		// missing.
		if (certificado == null) {
			throw new NoCertificateException("Certificado digital não foi informado");
		}
		if (StringUtils.isBlank(certificado.getIdCsc())) {
			throw new NoCertificateException("Não foi encontrado o Identificador do Código de Segurança do Contribuinte (ID CSC)");
		}
		if (StringUtils.isBlank(certificado.getCsc())) {
			throw new NoCertificateException("Não foi encontrado o Código de Segurança do Contribuinte (CSC)");
		}
		// Trims the id and then strips leading zeros, so "000001" becomes "1"; an id made only of
		// zeros becomes empty.
		String idToken = StringUtils.stripStart(certificado.getIdCsc().trim(), "0");
		// Every form starts with key|2|environment; the offline fields are inserted before the
		// token so that it stays last before the hash.
		StringBuilder parametros = new StringBuilder(chave).append('|').append(VERSAO_QRCODE).append('|').append(tipoAmbiente);
		if (offline) {
			// Only the offline form needs the digest; online addresses ignore digestValue even
			// when it is given.
			if (digestValue == null) {
				throw new QrCodeException("A NFC-e em contingência não tem o DigestValue da assinatura");
			}
			// The digest is hex-encoded from the ASCII bytes of its Base64 text, not from the
			// decoded bytes. Apache Hex writes lower case, so "AB=" becomes "41423d".
			parametros.append('|').append(diaEmissao).append('|').append(valorTotal).append('|')
					.append(Hex.encodeHexString(digestValue.getBytes(StandardCharsets.US_ASCII)));
		}
		parametros.append('|').append(idToken);
		// The hash covers the parameter text with the trimmed CSC appended directly, with no
		// separator. The CSC itself never appears in the address, only its upper-cased SHA-1.
		String hash = DigestUtils.sha1Hex(parametros + certificado.getCsc().trim()).toUpperCase();
		// The table lookup runs after hashing; unlike getUrlChaveNotaFiscalConsumidor, an unknown
		// uf here raises an exception instead of returning null.
		String[] urls = URLS.get(uf);
		if (urls == null) {
			throw new QrCodeException("Não há endereço de consulta da NFC-e para a UF " + uf);
		}
		// Column 0 for production, column 1 otherwise. With id "000001" online, the result is
		// address?p=key|2|environment|1|HASH.
		return urls[AmbienteEnum.PRODUCAO.getCodigo().equals(tipoAmbiente) ? 0 : 1] + "?p=" + parametros + "|" + hash;
	}

}
