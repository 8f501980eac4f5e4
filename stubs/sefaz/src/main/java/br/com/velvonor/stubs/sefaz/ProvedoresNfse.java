/*
 * Stand-in for the NFS-e providers' SOAP web services, servers that can't be had here (see ServidorFiscal):
 * Equiplano (esRecepcionarLoteRps, esConsultarSituacaoLoteRps, esConsultarLoteRps, esConsultarNfsePorRps,
 * esConsultarNfse, esCancelarNfse) and ISS Net (RecepcionarLoteRps, ConsultarSituacaoLoteRPS,
 * ConsultarLoteRps, ConsultaNFSePorRPS, ConsultarNfse, CancelarNfse, ConsultarUrlVisualizacaoNfse).
 * A lote whose signature checks gets a protocol and an NFS-e number for each of its RPS; the queries
 * and the cancellation answer from the notes it issued while it runs. The replies carry no whitespace
 * between elements: the emitter walks them by position and reads them with regular expressions.
 */
package br.com.velvonor.stubs.sefaz;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ProvedoresNfse {

	private static final String EQUIPLANO = "http://www.equiplano.com.br/esnfs";
	private static final String ISSNET = "http://www.issnetonline.com.br/webserviceabrasf/vsd/";
	private static final String ISSNET_TIPOS = ISSNET + "tipos_complexos.xsd";

	/** An NFS-e issued for one RPS. */
	static final class Nfse {
		String prestador;
		String lote;
		long numero;
		String codigoVerificacao;
		Date emissao;
		String rps;
		String serie;
		String tipo;
		Date cancelamento;
		String motivoCancelamento;
	}

	private static final class Lote {
		String prestador;
		String numero;
		String protocolo;
		Date recebimento;
		final List<Nfse> notas = new ArrayList<>();
	}

	private final Map<String, Lote> lotes = new HashMap<>();
	private final List<Nfse> notas = new ArrayList<>();
	private final Map<String, Long> ultimoNumero = new HashMap<>();
	private long ultimoProtocolo;

	/** Where ISS Net's ConsultarUrlVisualizacaoNfse sends the user; the number and CNPJ are appended. */
	private final String enderecoVisualizacao;

	ProvedoresNfse(String enderecoVisualizacao) {
		this.enderecoVisualizacao = enderecoVisualizacao;
	}

	synchronized String equiplano(String xml) throws Exception {
		Document documento = Xml.ler(xml);
		Element raiz = documento.getDocumentElement();
		String cnpj = Xml.texto(raiz, raiz.getLocalName().equals("enviarLoteRpsEnvio") ? "nrCnpj" : "cnpj");
		String resposta = raiz.getLocalName().replace("Envio", "Resposta");
		String rejeicao = Xml.conferirAssinaturas(documento);
		String corpo;
		if (rejeicao != null) {
			corpo = mensagemEquiplano("E1", rejeicao.split("\\|", 2)[1], "Assine o XML com o certificado do prestador");
		} else {
			switch (raiz.getLocalName()) {
			case "enviarLoteRpsEnvio":
				List<String[]> rps = new ArrayList<>();
				for (Element elemento : Xml.filhos(Xml.elemento(raiz, "listaRps"))) {
					String emissor = Xml.texto(elemento, "nrEmissorRps");
					rps.add(new String[] { Xml.texto(elemento, "nrRps"), emissor.isEmpty() ? "1" : emissor, "" });
				}
				Lote lote = receber(cnpj, Xml.texto(raiz, "nrLote"), rps);
				corpo = lote == null ? mensagemEquiplano("E2", "RPS já informado em outro lote", "Envie um RPS de número ainda não usado")
						: tag("nrLote", lote.numero) + tag("dtRecebimento", dataHora(lote.recebimento)) + tag("nrProtocolo", lote.protocolo);
				break;
			case "esConsultarSituacaoLoteRpsEnvio":
				lote = lote(cnpj, Xml.texto(raiz, "nrLoteRps"), null);
				corpo = lote == null ? mensagemEquiplano("E3", "Lote não encontrado", "Informe um lote enviado")
						: tag("nrLoteRps", lote.numero) + "<stLote>4</stLote>";
				break;
			case "esConsultarLoteRpsEnvio":
				lote = lote(cnpj, Xml.texto(raiz, "nrLoteRps"), Xml.texto(raiz, "nrProtocolo"));
				corpo = lote == null ? mensagemEquiplano("E3", "Lote não encontrado", "Informe um lote enviado") : listaEquiplano(lote.notas);
				break;
			case "esConsultarNfsePorRpsEnvio":
				Nfse nota = porRps(cnpj, Xml.texto(raiz, "nrRps"), Xml.texto(raiz, "nrEmissorRps"));
				corpo = nota == null ? mensagemEquiplano("E4", "RPS não encontrado", "Informe um RPS enviado") : listaEquiplano(List.of(nota));
				break;
			case "esConsultarNfseEnvio":
				List<Nfse> periodo = periodo(cnpj, Xml.texto(raiz, "nrNfse"), Xml.texto(raiz, "dtInicial"), Xml.texto(raiz, "dtFinal"));
				corpo = periodo.isEmpty() ? mensagemEquiplano("E5", "Nenhuma NFS-e encontrada", "Revise o período") : listaEquiplano(periodo);
				break;
			case "esCancelarNfseEnvio":
				nota = cancelar(cnpj, Xml.texto(raiz, "nrNfse"), Xml.texto(raiz, "dsMotivoCancelamento"));
				corpo = nota == null ? mensagemEquiplano("E6", "NFS-e não encontrada ou já cancelada", "Informe uma NFS-e emitida e não cancelada")
						: "<sucesso>true</sucesso>" + tag("dtCancelamento", dataHora(nota.cancelamento));
				break;
			default:
				throw new IllegalArgumentException("Pedido Equiplano desconhecido: " + raiz.getLocalName());
			}
		}
		return "<es:" + resposta + " xmlns:es=\"" + EQUIPLANO + "\">" + corpo + "</es:" + resposta + ">";
	}

	synchronized String issNet(String xml) throws Exception {
		Document documento = Xml.ler(xml);
		Element raiz = documento.getDocumentElement();
		String operacao = raiz.getLocalName();
		String cnpj = Xml.texto(raiz, "Cnpj");
		String corpo;
		// ISS Net signs only the lote and the cancellation
		String rejeicao = operacao.equals("EnviarLoteRpsEnvio") || operacao.equals("CancelarNfseEnvio") ? Xml.conferirAssinaturas(documento) : null;
		boolean comNamespace = operacao.equals("CancelarNfseEnvio") || operacao.equals("ConsultarSituacaoLoteRpsEnvio");
		if (rejeicao != null) {
			corpo = mensagemIssNet("E1", rejeicao.split("\\|", 2)[1], "Assine o XML com o certificado do prestador", comNamespace);
		} else {
			switch (operacao) {
			case "EnviarLoteRpsEnvio":
				List<String[]> rps = new ArrayList<>();
				for (Element identificacao : Xml.filhos(Xml.elemento(raiz, "ListaRps"))) {
					rps.add(new String[] { Xml.texto(identificacao, "Numero"), Xml.texto(identificacao, "Serie"), Xml.texto(identificacao, "Tipo") });
				}
				Lote lote = receber(cnpj, Xml.texto(raiz, "NumeroLote"), rps);
				corpo = lote == null ? mensagemIssNet("E2", "RPS já informado em outro lote", "Envie um RPS de número ainda não usado", false)
						: tag("NumeroLote", lote.numero) + tag("DataRecebimento", dataHora(lote.recebimento)) + tag("Protocolo", lote.protocolo);
				break;
			case "ConsultarSituacaoLoteRpsEnvio":
				lote = lote(cnpj, null, Xml.texto(raiz, "Protocolo"));
				// The lote's notes are issued on arrival, so a lote that is found always reports
				// situação 4 (processed with success). An ABRASF provider such as ISS Net
				// processes a lote later and can first report 1 (not received), 2 (not processed)
				// or 3 (processed with errors).
				corpo = lote == null ? mensagemIssNet("E3", "Lote não encontrado", "Informe o protocolo de um lote enviado", true)
						: tag("NumeroLote", lote.numero) + "<Situacao>4</Situacao>";
				break;
			case "ConsultarLoteRpsEnvio":
				lote = lote(cnpj, null, Xml.texto(raiz, "Protocolo"));
				corpo = lote == null ? mensagemIssNet("E3", "Lote não encontrado", "Informe o protocolo de um lote enviado", false)
						: "<ListaNfse>" + compNfse(lote.notas) + "</ListaNfse>";
				break;
			case "ConsultarNfseRpsEnvio":
				Nfse nota = porRps(cnpj, Xml.texto(Xml.elemento(raiz, "IdentificacaoRps"), "Numero"), Xml.texto(raiz, "Serie"));
				corpo = nota == null ? mensagemIssNet("E4", "RPS não encontrado", "Informe um RPS enviado", false) : compNfse(List.of(nota));
				break;
			case "ConsultarNfseEnvio":
				List<Nfse> periodo = periodo(cnpj, Xml.texto(raiz, "NumeroNfse"), Xml.texto(raiz, "DataInicial"), Xml.texto(raiz, "DataFinal"));
				corpo = periodo.isEmpty() ? mensagemIssNet("E5", "Nenhuma NFS-e encontrada", "Revise o período", false)
						: "<ListaNfse>" + compNfse(periodo) + "</ListaNfse>";
				break;
			case "CancelarNfseEnvio":
				nota = cancelar(cnpj, Xml.texto(raiz, "Numero"), "Código " + Xml.texto(raiz, "CodigoCancelamento"));
				corpo = nota == null ? mensagemIssNet("E6", "NFS-e não encontrada ou já cancelada", "Informe uma NFS-e emitida e não cancelada", true)
						: "<Cancelamento><Confirmacao><InfConfirmacaoCancelamento xmlns=\"" + ISSNET_TIPOS + "\"><Sucesso>true</Sucesso>"
								+ tag("DataHora", dataHora(nota.cancelamento)) + "</InfConfirmacaoCancelamento></Confirmacao></Cancelamento>";
				break;
			case "ConsultarUrlVisualizacaoNfseEnvio":
				corpo = tag("UrlVisualizacao", enderecoVisualizacao + Xml.texto(raiz, "Numero") + "&cnpj=" + cnpj);
				break;
			default:
				throw new IllegalArgumentException("Pedido ISS Net desconhecido: " + operacao);
			}
		}
		String resposta = operacao.replace("Envio", "Resposta");
		String esquema = ISSNET + "servico_" + resposta.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase() + ".xsd";
		return "<" + resposta + " xmlns=\"" + esquema + "\" xmlns:tc=\"" + ISSNET_TIPOS + "\">" + corpo + "</" + resposta + ">";
	}

	/**
	 * Issues an NFS-e for each RPS (number, série, tipo) of the lote; null when one of them was
	 * already sent by the same prestador.
	 */
	Lote receber(String prestador, String numeroLote, List<String[]> rps) {
		// Only an RPS already sent is refused here. A real provider also validates the lote
		// against its schema and business rules before it issues any note, and can answer with a
		// list of errors.
		for (String[] identificacao : rps) {
			if (porRps(prestador, identificacao[0], identificacao[1]) != null) {
				return null;
			}
		}
		Lote lote = new Lote();
		lote.prestador = prestador;
		lote.numero = numeroLote;
		lote.recebimento = new Date();
		lote.protocolo = String.format("%ty%012d", lote.recebimento, ++ultimoProtocolo);
		for (String[] identificacao : rps) {
			lote.notas.add(emitir(prestador, numeroLote, identificacao[0], identificacao[1], identificacao[2]));
		}
		lotes.put(lote.protocolo, lote);
		return lote;
	}

	synchronized Nfse emitir(String prestador, String lote, String rps, String serie, String tipo) {
		Nfse nota = new Nfse();
		nota.prestador = prestador;
		nota.lote = lote;
		nota.numero = ultimoNumero.merge(prestador, 1L, Long::sum);
		nota.codigoVerificacao = String.format("%08X", (prestador + "|" + nota.numero + "|" + rps).hashCode());
		nota.emissao = new Date();
		nota.rps = rps;
		nota.serie = serie;
		nota.tipo = tipo;
		notas.add(nota);
		return nota;
	}

	/** The lote of the prestador with that number or protocol (the last one sent under that number). */
	private Lote lote(String prestador, String numero, String protocolo) {
		Lote encontrado = null;
		for (Lote lote : lotes.values()) {
			if (lote.prestador.equals(prestador) && (protocolo == null || protocolo.isEmpty() || protocolo.equals(lote.protocolo))
					&& (numero == null || numero.equals(lote.numero)) && (encontrado == null || lote.protocolo.compareTo(encontrado.protocolo) > 0)) {
				encontrado = lote;
			}
		}
		return encontrado;
	}

	Nfse porRps(String prestador, String rps, String serie) {
		for (Nfse nota : notas) {
			if (nota.prestador.equals(prestador) && nota.rps.equals(rps) && (serie == null || serie.isEmpty() || serie.equals(nota.serie))) {
				return nota;
			}
		}
		return null;
	}

	synchronized Nfse porNumero(String prestador, String numero) {
		for (Nfse nota : notas) {
			if (nota.prestador.equals(prestador) && String.valueOf(nota.numero).equals(numero)) {
				return nota;
			}
		}
		return null;
	}

	/** The prestador's notes of that number, or issued between the two dates (inclusive, by day). */
	private List<Nfse> periodo(String prestador, String numero, String inicio, String fim) {
		List<Nfse> encontradas = new ArrayList<>();
		for (Nfse nota : notas) {
			String dia = new SimpleDateFormat("yyyy-MM-dd").format(nota.emissao);
			if (nota.prestador.equals(prestador) && (numero.isEmpty() ? dia.compareTo(inicio.substring(0, 10)) >= 0
					&& dia.compareTo(fim.substring(0, 10)) <= 0 : numero.equals(String.valueOf(nota.numero)))) {
				encontradas.add(nota);
			}
		}
		return encontradas;
	}

	/** Cancels an NFS-e issued here and not yet cancelled; null otherwise. */
	synchronized Nfse cancelar(String prestador, String numero, String motivo) {
		Nfse nota = porNumero(prestador, numero);
		if (nota == null || nota.cancelamento != null) {
			return null;
		}
		nota.cancelamento = new Date();
		nota.motivoCancelamento = motivo;
		return nota;
	}

	private static String listaEquiplano(List<Nfse> notas) {
		StringBuilder lista = new StringBuilder("<listaNfse>");
		for (Nfse nota : notas) {
			lista.append("<nfse>").append(tag("nrNfse", nota.numero)).append(tag("cdAutenticacao", nota.codigoVerificacao))
					.append(tag("dtEmissaoNfs", dataHora(nota.emissao))).append(tag("nrRps", nota.rps)).append(tag("nrEmissorRps", nota.serie));
			if (nota.cancelamento != null) {
				lista.append("<cancelamento>").append(tag("dtCancelamento", dataHora(nota.cancelamento)))
						.append(tag("dsCancelamento", nota.motivoCancelamento)).append("</cancelamento>");
			}
			lista.append("</nfse>");
		}
		return lista.append("</listaNfse>").toString();
	}

	private static String compNfse(List<Nfse> notas) {
		StringBuilder lista = new StringBuilder();
		for (Nfse nota : notas) {
			lista.append("<CompNfse><tc:Nfse><tc:InfNfse>").append(tag("tc:Numero", nota.numero))
					.append(tag("tc:CodigoVerificacao", nota.codigoVerificacao)).append(tag("tc:DataEmissao", dataHora(nota.emissao)))
					.append("<tc:IdentificacaoRps>").append(tag("tc:Numero", nota.rps)).append(tag("tc:Serie", nota.serie))
					.append(tag("tc:Tipo", nota.tipo)).append("</tc:IdentificacaoRps><tc:PrestadorServico><tc:IdentificacaoPrestador>")
					.append(tag("tc:Cnpj", nota.prestador)).append("</tc:IdentificacaoPrestador></tc:PrestadorServico></tc:InfNfse></tc:Nfse>");
			if (nota.cancelamento != null) {
				lista.append("<tc:NfseCancelamento><tc:Confirmacao><tc:InfConfirmacaoCancelamento><tc:Sucesso>true</tc:Sucesso>")
						.append(tag("tc:DataHora", dataHora(nota.cancelamento)))
						.append("</tc:InfConfirmacaoCancelamento></tc:Confirmacao></tc:NfseCancelamento>");
			}
			lista.append("</CompNfse>");
		}
		return lista.toString();
	}

	private static String mensagemEquiplano(String codigo, String mensagem, String correcao) {
		return "<listaMensagem><mensagem>" + tag("cdMensagem", codigo) + tag("dsMensagem", mensagem) + tag("dsCorrecao", correcao)
				+ "</mensagem></listaMensagem>";
	}

	/** CancelarNfse and ConsultarSituacaoLoteRPS write the message elements unprefixed, each with its xmlns. */
	private static String mensagemIssNet(String codigo, String mensagem, String correcao, boolean comNamespace) {
		if (comNamespace) {
			String xmlns = " xmlns=\"" + ISSNET_TIPOS + "\">";
			return "<ListaMensagemRetorno><MensagemRetorno" + xmlns + "<Codigo" + xmlns + Xml.escapar(codigo) + "</Codigo><Mensagem" + xmlns
					+ Xml.escapar(mensagem) + "</Mensagem><Correcao" + xmlns + Xml.escapar(correcao) + "</Correcao></MensagemRetorno></ListaMensagemRetorno>";
		}
		return "<ListaMensagemRetorno><tc:MensagemRetorno>" + tag("tc:Codigo", codigo) + tag("tc:Mensagem", mensagem)
				+ tag("tc:Correcao", correcao) + "</tc:MensagemRetorno></ListaMensagemRetorno>";
	}

	static String dataHora(Date data) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(data);
	}

	private static String tag(String nome, Object valor) {
		return Sefaz.tag(nome, String.valueOf(valor));
	}
}
