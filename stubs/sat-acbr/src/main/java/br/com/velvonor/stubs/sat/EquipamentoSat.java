/*
 * Stand-in for a SAT CF-e device (the fiscal equipment ACBrMonitor drives), which can't be had here.
 * It starts activated and unblocked, numbers its CF-e from 1 and keeps, while it runs:
 *   enviarDadosVenda: reads the sale as ACBrMonitor's INI ([Identificacao], [Emitente], [Destinatario],
 *     [ProdutoNNN], [ICMSNNN], [PISNNN], [COFINSNNN], [DescAcrEntr], [PagtoNNN], [DadosAdicionais]),
 *     computes the items, taxes, total and change, refuses a sale whose payments don't cover the total,
 *     builds the CF-e XML with its 44-digit access key and answers in the SAT layout
 *     session|06000|0000|message|||base64 XML|timestamp|CFe<key>|total|CPF/CNPJ|QR code signature;
 *   cancelarUltimaVenda: takes the CF-e XML (text or file) and cancels it when it is the last sale,
 *     not yet cancelled and at most 30 minutes old, answering 07000 with the cancellation CF-e;
 *   consultar, statusOperacional, bloquear, extrairLogs, ativar.
 * The "QR code signature" is a SHA-256 digest of the signed fields, not an ICP-Brasil signature.
 */
package br.com.velvonor.stubs.sat;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EquipamentoSat {

	private static final DateTimeFormatter CARIMBO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	private static final Pattern ID_CFE = Pattern.compile("<infCFe[^>]*\\sId=\"CFe(\\d{44})\"");

	private final String numeroSerie;
	private final Random aleatorio = new Random();
	private final List<String> registro = new ArrayList<>();
	private String cnpjAtivado;
	private String uf = "35";
	private boolean bloqueado;
	private int ultimoNumero;
	private String ultimaChave;
	private String ultimoXml;
	private LocalDateTime ultimaEmissao;
	private boolean ultimaCancelada;

	public EquipamentoSat(String numeroSerie) {
		this.numeroSerie = numeroSerie;
	}

	/**
	 * Activation here takes only the CNPJ and a state code; it needs no activation code,
	 * certificate or contact with SEFAZ, as a real SAT does. A state code that is not two digits
	 * is silently ignored, leaving 35.
	 */
	public synchronized String ativar(String cnpj, String codigoUf) {
		if (cnpjAtivado != null) {
			return resposta("04006", "SAT já ativado para o CNPJ " + cnpjAtivado + ".");
		}
		cnpjAtivado = cnpj.replaceAll("\\D", "");
		if (codigoUf.matches("\\d{2}")) {
			uf = codigoUf;
		}
		return resposta("04000", "Ativado corretamente.");
	}

	public synchronized String consultar() {
		return sessao() + "|08000|SAT em operação";
	}

	/** KEY=VALUE lines, as ACBrMonitor reports the operational status. */
	public synchronized String statusOperacional() {
		LocalDateTime agora = LocalDateTime.now();
		StringBuilder status = new StringBuilder("[Status]\r\n");
		status.append("NSERIE=").append(numeroSerie).append("\r\n");
		status.append("LAN_MAC=02:00:00:00:00:01\r\n");
		status.append("STATUS_LAN=CONECTADO\r\n");
		status.append("NIVEL_BATERIA=ALTO\r\n");
		// The MAC address, LAN state, battery level, memory sizes and software and layout versions
		// are fixed text. MT_USADA is just the last CF-e number read as kilobytes. A real SAT
		// reports its own readings for these.
		status.append("MT_TOTAL=4 GB\r\nMT_USADA=").append(ultimoNumero).append(" KB\r\n");
		status.append("DH_ATUAL=").append(agora.format(DATA_HORA)).append("\r\n");
		status.append("VER_SB=01.00.00\r\nVER_LAYOUT=00.08\r\n");
		if (ultimaChave != null) {
			status.append("ULTIMO_CFe=").append(ultimaChave).append("\r\n");
			status.append("LISTA_INICIAL=").append(String.format("%06d", 1)).append("\r\n");
			status.append("LISTA_FINAL=").append(String.format("%06d", ultimoNumero)).append("\r\n");
			status.append("DH_CFe=").append(ultimaEmissao.format(DATA_HORA)).append("\r\n");
		}
		status.append("DH_ULTIMA=").append(agora.format(DATA_HORA)).append("\r\n");
		// The certificate dates are worked out from the host clock, one year back and four years
		// ahead, and are not read from an installed certificate.
		status.append("CERT_EMISSAO=").append(agora.minusYears(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))).append("\r\n");
		status.append("CERT_VENCIMENTO=").append(agora.plusYears(4).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))).append("\r\n");
		status.append("ESTADO_OPERACAO=").append(bloqueado ? "2" : "0");
		return status.toString();
	}

	public synchronized String bloquear(boolean bloquear) {
		if (bloqueado == bloquear) {
			return resposta(bloquear ? "16003" : "17003", bloquear ? "SAT já bloqueado." : "SAT não está bloqueado.");
		}
		bloqueado = bloquear;
		return resposta(bloquear ? "16000" : "17000", bloquear ? "Equipamento SAT bloqueado com sucesso." : "Equipamento SAT desbloqueado com sucesso.");
	}

	/** Writes the device log to the file named (when one is) and answers it in base64 too. */
	public synchronized String extrairLogs(String arquivo) throws IOException {
		String log = String.join("\r\n", registro);
		if (!arquivo.isEmpty()) {
			Files.writeString(Path.of(arquivo), log);
		}
		return resposta("15000", "Transferência completa.") + "||" + Base64.getEncoder().encodeToString(log.getBytes(StandardCharsets.UTF_8));
	}

	public synchronized String enviarDadosVenda(String ini) {
		Map<String, Map<String, String>> venda = lerIni(ini);
		String cnpjEmitente = campo(venda, "Emitente", "CNPJ").replaceAll("\\D", "");
		if (bloqueado) {
			return retorno(resposta("06098", "SAT bloqueado."));
		}
		if (cnpjAtivado != null && !cnpjAtivado.equals(cnpjEmitente)) {
			return retorno(sessao() + "|06010|1203|Rejeição: CNPJ do emitente difere do CNPJ ativado no SAT (" + cnpjAtivado + ")");
		}
		if (!cnpjEmitente.matches("\\d{14}") || !venda.containsKey("Produto001")) {
			return retorno(sessao() + "|06010|1999|Rejeição: arquivo de venda sem emitente válido ou sem itens");
		}
		// The emission time comes from the host machine's clock, while a real SAT stamps the CF-e
		// with its own clock.
		LocalDateTime agora = LocalDateTime.now().withNano(0);
		int numero = ultimoNumero + 1;
		String chave = chave(cnpjEmitente, numero, agora);
		String destinatario = campo(venda, "Destinatario", "CNPJCPF").replaceAll("\\D", "");

		StringBuilder itens = new StringBuilder();
		BigDecimal totalItens = BigDecimal.ZERO, totalProdutos = BigDecimal.ZERO, totalDescontos = BigDecimal.ZERO, totalOutros = BigDecimal.ZERO, totalIcms = BigDecimal.ZERO;
		for (int n = 1; venda.containsKey(String.format("Produto%03d", n)); n++) {
			String posicao = String.format("%03d", n);
			Map<String, String> produto = venda.get("Produto" + posicao);
			BigDecimal quantidade = valor(produto.get("qCom"));
			BigDecimal valorProduto = quantidade.multiply(valor(produto.get("vUnCom"))).setScale(2, RoundingMode.HALF_UP);
			BigDecimal valorItem = valorProduto.subtract(valor(produto.get("vDesc"))).add(valor(produto.get("vOutro")));
			Map<String, String> icms = venda.getOrDefault("ICMS" + posicao, Map.of());
			BigDecimal valorIcms = icms.containsKey("pICMS") ? percentual(valorItem, icms.get("pICMS")) : BigDecimal.ZERO;
			totalProdutos = totalProdutos.add(valorProduto);
			totalDescontos = totalDescontos.add(valor(produto.get("vDesc")));
			totalOutros = totalOutros.add(valor(produto.get("vOutro")));
			totalItens = totalItens.add(valorItem);
			totalIcms = totalIcms.add(valorIcms);
			itens.append("<det nItem=\"").append(n).append("\"><prod>").append(tag("cProd", produto.get("cProd"))).append(tag("cEAN", produto.get("cEAN")))
					.append(tag("xProd", produto.get("xProd"))).append(tag("NCM", produto.get("NCM"))).append(tag("CFOP", produto.get("CFOP")))
					.append(tag("uCom", produto.get("uCom"))).append(tag("qCom", quantidade.toPlainString())).append(tag("vUnCom", valor(produto.get("vUnCom")).toPlainString()))
					.append(tag("vProd", valorProduto.toPlainString())).append(tag("indRegra", produto.get("indRegra"))).append(tag("vDesc", valor(produto.get("vDesc")).toPlainString()))
					.append(tag("vOutro", valor(produto.get("vOutro")).toPlainString())).append(tag("vItem", valorItem.toPlainString())).append("</prod><imposto>")
					.append(tag("vItem12741", produto.get("vItem12741"))).append("<ICMS>").append(tag("Orig", icms.get("Orig"))).append(tag("CST", icms.get("CST")))
					.append(tag("CSOSN", icms.get("CSOSN"))).append(tag("pICMS", icms.get("pICMS"))).append(tag("vICMS", valorIcms.toPlainString())).append("</ICMS>")
					.append(imposto("PIS", venda.get("PIS" + posicao), "pPIS")).append(imposto("COFINS", venda.get("COFINS" + posicao), "pCOFINS"))
					.append("</imposto>").append(tag("infAdProd", produto.get("infAdProd"))).append("</det>");
		}
		Map<String, String> descontoAcrescimo = venda.getOrDefault("DescAcrEntr", Map.of());
		BigDecimal total = totalItens.subtract(valor(descontoAcrescimo.get("vDescSubtot"))).add(valor(descontoAcrescimo.get("vAcresSubtot")));
		StringBuilder pagamentos = new StringBuilder("<pgto>");
		BigDecimal pago = BigDecimal.ZERO;
		for (int n = 1; venda.containsKey(String.format("Pagto%03d", n)); n++) {
			Map<String, String> pagamento = venda.get(String.format("Pagto%03d", n));
			pago = pago.add(valor(pagamento.get("vMP")));
			pagamentos.append("<MP>").append(tag("cMP", pagamento.get("cMP"))).append(tag("vMP", valor(pagamento.get("vMP")).toPlainString())).append("</MP>");
		}
		if (pago.compareTo(total) < 0) {
			return retorno(sessao() + "|06010|1460|Rejeição: valor dos pagamentos (" + pago.toPlainString() + ") menor que o total do CF-e (" + total.toPlainString() + ")");
		}
		pagamentos.append(tag("vTroco", pago.subtract(total).toPlainString())).append("</pgto>");
		String carimbo = agora.format(CARIMBO);
		String assinatura = assinar(chave + "|" + carimbo + "|" + total.toPlainString() + "|" + destinatario);
		Map<String, String> identificacao = venda.getOrDefault("Identificacao", Map.of());
		String xml = "<CFe><infCFe Id=\"CFe" + chave + "\" versao=\"" + campo(venda, "infCFe", "versao") + "\" versaoSB=\"010000\"><ide>" + tag("cUF", uf)
				+ tag("cNF", chave.substring(35, 41)) + tag("mod", "59") + tag("nserieSAT", numeroSerie) + tag("nCFe", String.format("%06d", numero))
				+ tag("dEmi", carimbo.substring(0, 8)) + tag("hEmi", carimbo.substring(8)) + tag("cDV", chave.substring(43)) + tag("CNPJ", identificacao.get("CNPJ"))
				+ tag("signAC", identificacao.get("signAC")) + tag("assinaturaQRCODE", assinatura) + tag("numeroCaixa", identificacao.get("numeroCaixa")) + "</ide><emit>"
				+ tag("CNPJ", cnpjEmitente) + tag("IE", campo(venda, "Emitente", "IE")) + tag("IM", campo(venda, "Emitente", "IM"))
				+ tag("indRatISSQN", campo(venda, "Emitente", "indRatISSQN")) + "</emit><dest>" + tag(destinatario.length() == 11 ? "CPF" : "CNPJ", destinatario)
				+ tag("xNome", campo(venda, "Destinatario", "xNome")) + "</dest>" + itens + "<total><ICMSTot>" + tag("vICMS", totalIcms.toPlainString())
				+ tag("vProd", totalProdutos.toPlainString()) + tag("vDesc", totalDescontos.toPlainString()) + tag("vOutro", totalOutros.toPlainString()) + "</ICMSTot>"
				+ tag("vCFe", total.toPlainString()) + tag("vCFeLei12741", campo(venda, "Total", "vCFeLei12741")) + "</total>" + pagamentos + "<infAdic>"
				+ tag("infCpl", campo(venda, "DadosAdicionais", "infCpl")) + "</infAdic></infCFe></CFe>";
		ultimoNumero = numero;
		ultimaChave = chave;
		ultimoXml = xml;
		ultimaEmissao = agora;
		ultimaCancelada = false;
		registro.add(agora.format(DATA_HORA) + " CF-e " + chave + " emitido, total " + total.toPlainString());
		return retorno(sessao() + "|06000|0000|Emitido com sucesso + conteúdo notas.|||" + base64(xml) + "|" + carimbo + "|CFe" + chave + "|" + total.toPlainString() + "|" + destinatario + "|" + assinatura);
	}

	/** The argument is the XML of the CF-e to cancel, or the name of a file holding it. */
	public synchronized String cancelarUltimaVenda(String argumento) throws IOException {
		String xml = argumento.startsWith("<") ? argumento : Files.readString(Path.of(argumento), StandardCharsets.ISO_8859_1);
		Matcher id = ID_CFE.matcher(xml);
		if (!id.find()) {
			return retorno(sessao() + "|07004|1999|Rejeição: XML do CF-e a cancelar inválido");
		}
		String chave = id.group(1);
		if (!chave.equals(ultimaChave) || ultimaCancelada) {
			return retorno(sessao() + "|07007|1412|Rejeição: o CF-e " + chave + " não é a última venda não cancelada do SAT");
		}
		LocalDateTime agora = LocalDateTime.now().withNano(0);
		if (Duration.between(ultimaEmissao, agora).toMinutes() >= 30) {
			return retorno(sessao() + "|07007|1410|Rejeição: prazo de 30 minutos para o cancelamento excedido");
		}
		int numero = ultimoNumero + 1;
		String chaveCancelamento = chave(chave.substring(6, 20), numero, agora);
		String carimbo = agora.format(CARIMBO);
		String total = trecho(ultimoXml, "vCFe");
		String destinatario = ultimoXml.replaceAll("(?s).*<dest>(?:<CPF>|<CNPJ>)?(\\d*).*", "$1");
		String assinatura = assinar(chaveCancelamento + "|" + carimbo + "|" + total + "|" + destinatario);
		String xmlCancelamento = "<CFeCanc><infCFe Id=\"CFe" + chaveCancelamento + "\" chCanc=\"CFe" + chave + "\" versao=\"0.08\">" + tag("dEmi", ultimaEmissao.format(CARIMBO).substring(0, 8))
				+ tag("hEmi", ultimaEmissao.format(CARIMBO).substring(8)) + "<ide>" + tag("cUF", uf) + tag("cNF", chaveCancelamento.substring(35, 41)) + tag("mod", "59")
				+ tag("nserieSAT", numeroSerie) + tag("nCFe", String.format("%06d", numero)) + tag("dEmi", carimbo.substring(0, 8)) + tag("hEmi", carimbo.substring(8))
				+ tag("cDV", chaveCancelamento.substring(43)) + tag("assinaturaQRCODE", assinatura) + "</ide><emit>" + tag("CNPJ", chave.substring(6, 20)) + "</emit><total>"
				+ tag("vCFe", total) + "</total></infCFe></CFeCanc>";
		ultimoNumero = numero;
		ultimaCancelada = true;
		registro.add(agora.format(DATA_HORA) + " CF-e " + chave + " cancelado por " + chaveCancelamento);
		return retorno(sessao() + "|07000|0000|Cupom cancelado com sucesso + conteúdo CF-eSAT cancelado.|||" + base64(xmlCancelamento) + "|" + carimbo + "|CFe" + chaveCancelamento
				+ "|" + total + "|" + destinatario + "|" + assinatura);
	}

	String resposta(String codigo, String mensagem) {
		registro.add(LocalDateTime.now().format(DATA_HORA) + " " + codigo + " " + mensagem);
		return sessao() + "|" + codigo + "|0000|" + mensagem;
	}

	/** The lines ACBrMonitor writes before the SAT's own answer, which it gives last. */
	private static String retorno(String retornoSat) {
		String[] campos = retornoSat.split("\\|");
		return "NumeroSessao=" + campos[0] + "\r\nCodigoDeRetorno=" + campos[1] + "\r\nRetornoStr=" + retornoSat;
	}

	/** cUF, AAMM, CNPJ, model 59, serial number, CF-e number, random code and the module-11 check digit. */
	private String chave(String cnpj, int numero, LocalDateTime data) {
		String semDigito = uf + data.format(DateTimeFormatter.ofPattern("yyMM")) + cnpj + "59" + numeroSerie + String.format("%06d%06d", numero, aleatorio.nextInt(1000000));
		int soma = 0;
		for (int i = semDigito.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
			soma += (semDigito.charAt(i) - '0') * peso;
		}
		return semDigito + (soma % 11 < 2 ? 0 : 11 - soma % 11);
	}

	/**
	 * Each call draws a fresh random six-digit number, so the session number in an answer never
	 * echoes one chosen by the caller. A real SAT returns the session number that the commercial
	 * application sends with each command.
	 */
	private String sessao() {
		return String.format("%06d", aleatorio.nextInt(1000000));
	}

	private static String imposto(String nome, Map<String, String> campos, String aliquota) {
		if (campos == null) {
			return "";
		}
		BigDecimal valor = campos.containsKey("vBC") && campos.containsKey(aliquota) ? percentual(valor(campos.get("vBC")), campos.get(aliquota)) : BigDecimal.ZERO;
		return "<" + nome + ">" + tag("CST", campos.get("CST")) + tag("vBC", campos.get("vBC")) + tag(aliquota, campos.get(aliquota)) + tag("v" + nome, valor.toPlainString()) + "</" + nome + ">";
	}

	/** A rate written as a fraction (0.0165) or as a percentage (1.65). */
	private static BigDecimal percentual(BigDecimal base, String aliquota) {
		BigDecimal taxa = valor(aliquota);
		return base.multiply(taxa.compareTo(BigDecimal.ONE) < 0 ? taxa : taxa.movePointLeft(2)).setScale(2, RoundingMode.HALF_UP);
	}

	private static BigDecimal valor(String texto) {
		if (texto == null || texto.isBlank() || texto.equals("null")) {
			return BigDecimal.ZERO;
		}
		String numero = texto.trim();
		return new BigDecimal(numero.contains(".") ? numero.replace(",", "") : numero.replace(",", "."));
	}

	private static Map<String, Map<String, String>> lerIni(String ini) {
		Map<String, Map<String, String>> secoes = new LinkedHashMap<>();
		Map<String, String> secao = new LinkedHashMap<>();
		for (String linha : ini.split("\r?\n")) {
			linha = linha.trim();
			if (linha.startsWith("[") && linha.endsWith("]")) {
				secao = new LinkedHashMap<>();
				secoes.put(linha.substring(1, linha.length() - 1), secao);
			} else if (linha.contains("=")) {
				secao.put(linha.substring(0, linha.indexOf('=')).trim(), linha.substring(linha.indexOf('=') + 1).trim());
			}
		}
		return secoes;
	}

	private static String campo(Map<String, Map<String, String>> ini, String secao, String nome) {
		String valor = ini.getOrDefault(secao, Map.of()).get(nome);
		return valor == null ? "" : valor;
	}

	private static String tag(String nome, String valor) {
		if (valor == null || valor.isEmpty()) {
			return "";
		}
		return "<" + nome + ">" + valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + nome + ">";
	}

	private static String trecho(String xml, String nome) {
		int inicio = xml.lastIndexOf("<" + nome + ">");
		return inicio < 0 ? "" : xml.substring(inicio + nome.length() + 2, xml.indexOf("</" + nome + ">", inicio));
	}

	private static String base64(String xml) {
		return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static String assinar(String campos) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(campos.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
