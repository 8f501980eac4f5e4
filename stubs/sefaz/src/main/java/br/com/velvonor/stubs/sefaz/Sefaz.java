/*
 * Stand-in for the SEFAZ web services, servers that can't be had here (see ServidorFiscal): NF-e and NFC-e
 * 4.00 (autorização, retorno de autorização, consulta protocolo, status do serviço, inutilização, recepção
 * de evento: cancelamento, carta de correção, manifestação do destinatário on the national service),
 * the DF-e distribution (NFeDistribuicaoDFe), CT-e 4.00 and MDF-e 3.00 (recepção, retorno, consulta,
 * status, eventos de cancelamento and encerramento, MDF-e não encerrados).
 * It checks each document's access key and XML signature, authorises what passes with a new protocol
 * number and keeps, while it runs, what it authorised, the events it registered and the numbers it
 * inutilizou; the replies come from that state.
 */
package br.com.velvonor.stubs.sefaz;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

class Sefaz {

	private static final String VERSAO_APLICACAO = "SEFAZ-LOCAL-1.0";

	/** The three document families and the names their layouts give to the same things. */
	enum Familia {
		NFE("NFe", "infNFe", "nNF", "cNF", "http://www.portalfiscal.inf.br/nfe", "4.00", "da NF-e", "NF-e"),
		CTE("CTe", "infCte", "nCT", "cCT", "http://www.portalfiscal.inf.br/cte", "4.00", "do CT-e", "CT-e"),
		MDFE("MDFe", "infMDFe", "nMDF", "cMDF", "http://www.portalfiscal.inf.br/mdfe", "3.00", "do MDF-e", "MDF-e");

		final String sigla;
		final String informacoes;
		final String numero;
		final String codigo;
		final String namespace;
		final String versao;
		final String artigo;
		final String nome;

		Familia(String sigla, String informacoes, String numero, String codigo, String namespace, String versao, String artigo,
				String nome) {
			this.sigla = sigla;
			this.informacoes = informacoes;
			this.numero = numero;
			this.codigo = codigo;
			this.namespace = namespace;
			this.versao = versao;
			this.artigo = artigo;
			this.nome = nome;
		}

		static Familia doNamespace(String namespace) {
			for (Familia familia : values()) {
				if (familia.namespace.equals(namespace)) {
					return familia;
				}
			}
			return null;
		}
	}

	/** A document this SEFAZ authorised. */
	private static final class Documento {
		Familia familia;
		Element xml;
		String chave;
		String nProt;
		String protocolo;
		String cnpjEmitente;
		String cnpjDestinatario;
		String situacao = "autorizado";
		final List<String> eventos = new ArrayList<>();
		final Set<String> eventosRegistrados = new HashSet<>();
	}

	private final Map<String, Documento> documentos = new LinkedHashMap<>();

	/** Protocols of each lote received without synchronous answer, by recibo number. */
	private final Map<String, String> lotes = new HashMap<>();

	/** The numbers inutilizados, as CNPJ|modelo|série|número. */
	private final Set<String> inutilizados = new HashSet<>();

	/** Documents each CNPJ may download through the DF-e distribution; the NSU is the position plus one. */
	private final Map<String, List<String>> distribuicao = new HashMap<>();

	private long sequencia;

	/**
	 * Answers the document of a request (the element inside nfeDadosMsg, cteDadosMsg, mdfeDadosMsg)
	 * with the element the service returns, or null when the element is no SEFAZ request.
	 */
	synchronized String atender(Element pedido) throws Exception {
		Familia familia = Familia.doNamespace(pedido.getNamespaceURI());
		if (familia == null) {
			return null;
		}
		String raiz = pedido.getLocalName();
		String resposta = "ret" + Character.toUpperCase(raiz.charAt(0)) + raiz.substring(1);
		String tpAmb = Xml.texto(pedido, "tpAmb");
		String campos;
		switch (raiz) {
		case "enviNFe":
		case "enviCTe":
		case "enviMDFe":
			campos = receberLote(familia, pedido, tpAmb);
			break;
		case "NFe":
		case "CTe":
		case "MDFe":
			tpAmb = Xml.texto(pedido, "tpAmb");
			String protocolo = autorizar(familia, pedido);
			campos = tag("tpAmb", tpAmb) + tag("cUF", Xml.texto(pedido, "cUF")) + tag("verAplic", VERSAO_APLICACAO) + situacao(protocolo)
					+ protocolo;
			break;
		case "consReciNFe":
		case "consReciCTe":
		case "consReciMDFe":
			campos = consultarRecibo(pedido, tpAmb);
			break;
		case "consSitNFe":
		case "consSitCTe":
		case "consSitMDFe":
			campos = consultarSituacao(familia, Xml.texto(pedido, "ch" + familia.sigla), tpAmb);
			break;
		case "consStatServ":
		case "consStatServCte":
		case "consStatServMDFe":
			// This service always answers 107 with a tMed of one here. The real SEFAZ reports its
			// actual state, such as 108 or 109 when it is stopped, and its measured average time.
			campos = comum(tpAmb) + "<cStat>107</cStat><xMotivo>Serviço em Operação</xMotivo>" + tag("cUF", Xml.texto(pedido, "cUF"))
					+ tag("dhRecbto", Xml.dataHora(new Date())) + "<tMed>1</tMed>";
			break;
		case "inutNFe":
		case "inutCTe":
			campos = inutilizar(familia, pedido, tpAmb);
			break;
		case "envEvento":
			StringBuilder eventos = new StringBuilder();
			for (Element evento : Xml.filhos(pedido)) {
				if ("evento".equals(evento.getLocalName())) {
					eventos.append(registrarEvento(familia, evento));
				}
			}
			campos = tag("idLote", Xml.texto(pedido, "idLote")) + comum(tpAmb)
					+ tag("cOrgao", Xml.texto(pedido, "cOrgao")) + "<cStat>128</cStat><xMotivo>Lote de Evento Processado</xMotivo>"
					+ eventos;
			break;
		case "eventoCTe":
		case "eventoMDFe":
			String registro = registrarEvento(familia, pedido);
			return registro.replaceFirst(" ", " xmlns=\"" + familia.namespace + "\" ");
		case "consMDFeNaoEnc":
			campos = naoEncerrados(Xml.texto(pedido, "CNPJ"), tpAmb);
			break;
		case "distDFeInt":
			campos = distribuir(pedido, tpAmb);
			break;
		default:
			return null;
		}
		String versao = pedido.getAttribute("versao").isEmpty() ? familia.versao : pedido.getAttribute("versao");
		return "<" + resposta + " xmlns=\"" + familia.namespace + "\" versao=\"" + versao + "\">" + campos + "</" + resposta + ">";
	}

	private String receberLote(Familia familia, Element lote, String tpAmb) throws Exception {
		StringBuilder protocolos = new StringBuilder();
		String cUF = "";
		for (Element documento : Xml.filhos(lote)) {
			if (familia.sigla.equals(documento.getLocalName())) {
				cUF = Xml.texto(documento, "cUF");
				tpAmb = Xml.texto(documento, "tpAmb");
				protocolos.append(autorizar(familia, documento));
			}
		}
		String recebimento = tag("cUF", cUF) + tag("dhRecbto", Xml.dataHora(new Date()));
		// A synchronous lote is processed here however many documents it holds. The real NF-e
		// service takes only one document in a synchronous lote.
		if ("1".equals(Xml.texto(lote, "indSinc"))) {
			return comum(tpAmb) + "<cStat>104</cStat><xMotivo>Lote processado</xMotivo>" + recebimento + protocolos;
		}
		String recibo = cUF + "0" + String.format("%012d", ++sequencia);
		lotes.put(recibo, protocolos.toString());
		return comum(tpAmb) + "<cStat>103</cStat><xMotivo>Lote recebido com sucesso</xMotivo>" + recebimento
				+ "<infRec>" + tag("nRec", recibo) + "<tMed>1</tMed></infRec>";
	}

	private String consultarRecibo(Element consulta, String tpAmb) {
		String recibo = Xml.texto(consulta, "nRec");
		String protocolos = lotes.get(recibo);
		String cUF = recibo.length() > 2 ? recibo.substring(0, 2) : "";
		if (protocolos == null) {
			return comum(tpAmb) + tag("nRec", recibo) + "<cStat>106</cStat><xMotivo>Lote não localizado</xMotivo>" + tag("cUF", cUF);
		}
		return comum(tpAmb) + tag("nRec", recibo) + "<cStat>104</cStat><xMotivo>Lote processado</xMotivo>" + tag("cUF", cUF)
				+ tag("dhRecbto", Xml.dataHora(new Date())) + protocolos;
	}

	/** Authorises one signed document and answers its protocol (prot + sigla). */
	private String autorizar(Familia familia, Element documento) throws Exception {
		// Only the access key, the signature, a duplicated key and an inutilised number are
		// checked here. The real SEFAZ also validates the schema and many business rules, such as
		// the emitter's registration, dates and values, before it authorises.
		Element informacoes = Xml.elemento(documento, familia.informacoes);
		String tpAmb = Xml.texto(informacoes, "tpAmb");
		String id = informacoes.getAttribute("Id");
		String chave = id.startsWith(familia.sigla) ? id.substring(familia.sigla.length()) : id;
		String rejeicao = conferirChave(familia, informacoes, chave);
		if (rejeicao == null) {
			rejeicao = Xml.conferirAssinatura(documento);
		}
		Element emitente = Xml.elemento(informacoes, "emit");
		String cnpjEmitente = Xml.texto(emitente, "CNPJ");
		String modelo = Xml.texto(informacoes, "mod");
		String serie = Xml.texto(informacoes, "serie");
		String numero = Xml.texto(informacoes, familia.numero);
		if (rejeicao == null && documentos.containsKey(chave)) {
			rejeicao = "204|Rejeição: Duplicidade de " + familia.nome + " [nProt:" + documentos.get(chave).nProt + "]";
		}
		if (rejeicao == null && inutilizados.contains(cnpjEmitente + "|" + modelo + "|" + Long.parseLong(serie) + "|" + Long.parseLong(numero))) {
			rejeicao = "206|Rejeição: " + familia.nome + " já está inutilizada na Base de dados da SEFAZ";
		}
		String digVal = Xml.texto(documento, "DigestValue");
		String infProt = tag("tpAmb", tpAmb) + tag("verAplic", VERSAO_APLICACAO) + tag("ch" + familia.sigla, chave)
				+ tag("dhRecbto", Xml.dataHora(new Date()));
		if (rejeicao != null) {
			String[] partes = rejeicao.split("\\|", 2);
			return prot(familia, infProt + tag("cStat", partes[0]) + tag("xMotivo", partes[1]));
		}
		Documento autorizado = new Documento();
		autorizado.familia = familia;
		autorizado.xml = documento;
		autorizado.chave = chave;
		autorizado.nProt = novoProtocolo(Xml.texto(informacoes, "cUF"));
		autorizado.protocolo = prot(familia, infProt + tag("nProt", autorizado.nProt) + tag("digVal", digVal)
				+ "<cStat>100</cStat>" + tag("xMotivo", "Autorizado o uso " + familia.artigo));
		autorizado.cnpjEmitente = cnpjEmitente;
		Element destinatario = Xml.elemento(informacoes, "dest");
		autorizado.cnpjDestinatario = destinatario == null ? "" : Xml.texto(destinatario, "CNPJ");
		documentos.put(chave, autorizado);
		if (familia == Familia.NFE && !autorizado.cnpjDestinatario.isEmpty()) {
			distribuir(autorizado.cnpjDestinatario, resumo(autorizado));
		}
		return autorizado.protocolo;
	}

	/** The access key must be the document's fields put together, with a right check digit. */
	private static String conferirChave(Familia familia, Element informacoes, String chave) {
		Element emitente = Xml.elemento(informacoes, "emit");
		String documento = Xml.texto(emitente, "CNPJ").isEmpty() ? "000" + Xml.texto(emitente, "CPF") : Xml.texto(emitente, "CNPJ");
		String emissao = Xml.texto(informacoes, "dhEmi");
		String campos = Xml.texto(informacoes, "cUF") + (emissao.length() >= 7 ? emissao.substring(2, 4) + emissao.substring(5, 7) : "")
				+ documento + Xml.texto(informacoes, "mod") + preencher(Xml.texto(informacoes, "serie"), 3)
				+ preencher(Xml.texto(informacoes, familia.numero), 9) + Xml.texto(informacoes, "tpEmis")
				+ preencher(Xml.texto(informacoes, familia.codigo), 8) + Xml.texto(informacoes, "cDV");
		if (!chave.matches("\\d{44}") || !chave.equals(campos)) {
			return "502|Rejeição: Erro na Chave de Acesso - Campo Id não corresponde à concatenação dos campos correspondentes";
		}
		int soma = 0;
		for (int i = 42, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
			soma += (chave.charAt(i) - '0') * peso;
		}
		int digito = soma % 11 < 2 ? 0 : 11 - soma % 11;
		if (digito != chave.charAt(43) - '0') {
			return "253|Rejeição: Digito Verificador da chave de acesso composta inválida";
		}
		return null;
	}

	private String consultarSituacao(Familia familia, String chave, String tpAmb) {
		Documento documento = documentos.get(chave);
		String cUF = chave.length() > 2 ? chave.substring(0, 2) : "";
		if (documento == null || documento.familia != familia) {
			return comum(tpAmb) + "<cStat>217</cStat>" + tag("xMotivo", "Rejeição: " + familia.nome + " não consta na base de dados da SEFAZ")
					+ tag("cUF", cUF) + tag("dhRecbto", Xml.dataHora(new Date())) + tag("ch" + familia.sigla, chave);
		}
		String situacao;
		switch (documento.situacao) {
		case "cancelado":
			situacao = "<cStat>101</cStat>" + tag("xMotivo", "Cancelamento de " + familia.nome + " homologado");
			break;
		case "encerrado":
			situacao = "<cStat>132</cStat>" + tag("xMotivo", "Encerramento de " + familia.nome + " homologado");
			break;
		default:
			situacao = "<cStat>100</cStat>" + tag("xMotivo", "Autorizado o uso " + familia.artigo);
		}
		return comum(tpAmb) + situacao + tag("cUF", cUF) + tag("dhRecbto", Xml.dataHora(new Date()))
				+ tag("ch" + familia.sigla, chave) + documento.protocolo + String.join("", documento.eventos);
	}

	/** Registers one signed event (evento, eventoCTe, eventoMDFe) and answers its retEvento. */
	private String registrarEvento(Familia familia, Element evento) throws Exception {
		Element informacoes = Xml.elemento(evento, "infEvento");
		String chave = Xml.texto(informacoes, "ch" + familia.sigla);
		String tipo = Xml.texto(informacoes, "tpEvento");
		String sequencial = Xml.texto(informacoes, "nSeqEvento");
		String autor = Xml.texto(informacoes, "CNPJ");
		Documento documento = documentos.get(chave);
		String rejeicao = Xml.conferirAssinatura(evento);
		if (rejeicao == null) {
			rejeicao = conferirEvento(familia, documento, tipo, sequencial, autor, Xml.texto(informacoes, "nProt"));
		}
		String retorno = tag("tpAmb", Xml.texto(informacoes, "tpAmb")) + tag("verAplic", VERSAO_APLICACAO)
				+ tag("cOrgao", Xml.texto(informacoes, "cOrgao"));
		String identificacao = tag("ch" + familia.sigla, chave) + tag("tpEvento", tipo)
				+ tag("xEvento", Xml.texto(informacoes, "descEvento")) + tag("nSeqEvento", sequencial);
		if (rejeicao != null) {
			String[] partes = rejeicao.split("\\|", 2);
			return retEvento(familia, retorno + tag("cStat", partes[0]) + tag("xMotivo", partes[1]) + identificacao
					+ tag("dhRegEvento", Xml.dataHora(new Date())));
		}
		String vinculado = "Evento registrado e vinculado a " + familia.nome;
		String registro = retEvento(familia, retorno + "<cStat>135</cStat>" + tag("xMotivo", vinculado) + identificacao
				+ (familia == Familia.NFE && !documento.cnpjDestinatario.isEmpty() ? tag("CNPJDest", documento.cnpjDestinatario) : "")
				+ tag("dhRegEvento", Xml.dataHora(new Date())) + tag("nProt", novoProtocolo(chave.substring(0, 2))));
		documento.eventosRegistrados.add(tipo + "|" + sequencial);
		String procEvento = "procEvento" + familia.sigla;
		documento.eventos.add("<" + procEvento + " versao=\"" + evento.getAttribute("versao") + "\">" + Xml.serializar(evento)
				+ registro + "</" + procEvento + ">");
		if ("110111".equals(tipo) || "110112".equals(tipo)) {
			// 110112 is the MDF-e's encerramento and the NFC-e's cancelamento por substituição
			documento.situacao = familia == Familia.MDFE && "110112".equals(tipo) ? "encerrado" : "cancelado";
		} else if ("210200".equals(tipo) || "210210".equals(tipo)) {
			distribuir(autor, "<nfeProc xmlns=\"" + familia.namespace + "\" versao=\"" + familia.versao + "\">"
					+ Xml.serializar(documento.xml) + documento.protocolo + "</nfeProc>");
		}
		return registro;
	}

	/**
	 * An event needs a document this SEFAZ authorised: a cancelamento names its protocol, nothing
	 * follows a cancelamento or an encerramento, and a manifestação comes from the destinatário.
	 */
	private static String conferirEvento(Familia familia, Documento documento, String tipo, String sequencial, String autor,
			String protocolo) {
		if (documento == null || documento.familia != familia) {
			return "217|Rejeição: " + familia.nome + " não consta na base de dados da SEFAZ";
		}
		boolean manifestacao = tipo.startsWith("2102");
		if (manifestacao && !autor.equals(documento.cnpjDestinatario)) {
			return "593|Rejeição: CNPJ do autor do evento difere do destinatário " + familia.artigo;
		}
		if (!manifestacao && "cancelado".equals(documento.situacao)) {
			return "218|Rejeição: " + familia.nome + " já está cancelad" + (familia == Familia.NFE ? "a" : "o") + " na base de dados da SEFAZ";
		}
		if (!manifestacao && "encerrado".equals(documento.situacao)) {
			return "609|Rejeição: " + familia.nome + " já está encerrado";
		}
		if (documento.eventosRegistrados.contains(tipo + "|" + sequencial)) {
			return "573|Rejeição: Duplicidade de Evento";
		}
		if (manifestacao) {
			return null;
		}
		switch (tipo) {
		// No deadline is checked here. The real SEFAZ refuses an NF-e cancelamento sent after its
		// time limit.
		case "110111":
		case "110112":
			// cancelamento, encerramento and cancelamento por substituição all name the authorisation protocol
			return documento.nProt.equals(protocolo) ? null : "222|Rejeição: Protocolo de Autorização de Uso difere do cadastrado";
		// A carta de correção is accepted here with any nSeqEvento. The real NF-e service allows
		// at most 20 of them for one note.
		case "110110":
			return null;
		default:
			// Every event type outside these cases is refused here, including some the real
			// services accept, such as the MDF-e's inclusão de condutor (110114).
			return "490|Rejeição: Tipo de evento não suportado";
		}
	}

	private String inutilizar(Familia familia, Element pedido, String tpAmb) {
		Element informacoes = Xml.elemento(pedido, "infInut");
		String cnpj = Xml.texto(informacoes, "CNPJ");
		String modelo = Xml.texto(informacoes, "mod");
		long serie = Long.parseLong(Xml.texto(informacoes, "serie"));
		long inicial = Long.parseLong(Xml.texto(informacoes, familia.numero + "Ini"));
		long fim = Long.parseLong(Xml.texto(informacoes, familia.numero + "Fin"));
		String rejeicao = Xml.conferirAssinatura(pedido);
		for (long numero = inicial; rejeicao == null && numero <= fim; numero++) {
			if (inutilizados.contains(cnpj + "|" + modelo + "|" + serie + "|" + numero)) {
				rejeicao = "256|Rejeição: Um número da faixa já está inutilizado na Base de dados da SEFAZ";
			}
		}
		for (Documento documento : documentos.values()) {
			Element ide = Xml.elemento(documento.xml, "ide");
			long numero = Long.parseLong(Xml.texto(ide, familia.numero));
			if (rejeicao == null && documento.familia == familia && cnpj.equals(documento.cnpjEmitente) && modelo.equals(Xml.texto(ide, "mod"))
					&& serie == Long.parseLong(Xml.texto(ide, "serie")) && numero >= inicial && numero <= fim) {
				rejeicao = "241|Rejeição: Um número da faixa já foi utilizado";
			}
		}
		String situacao;
		String protocolo = "";
		if (rejeicao == null) {
			for (long numero = inicial; numero <= fim; numero++) {
				inutilizados.add(cnpj + "|" + modelo + "|" + serie + "|" + numero);
			}
			situacao = "<cStat>102</cStat><xMotivo>Inutilização de número homologado</xMotivo>";
			protocolo = tag("nProt", novoProtocolo(Xml.texto(informacoes, "cUF")));
		} else {
			String[] partes = rejeicao.split("\\|", 2);
			situacao = tag("cStat", partes[0]) + tag("xMotivo", partes[1]);
		}
		return "<infInut>" + comum(tpAmb) + situacao + tag("cUF", Xml.texto(informacoes, "cUF"))
				+ tag("ano", Xml.texto(informacoes, "ano")) + tag("CNPJ", cnpj) + tag("mod", modelo)
				+ tag("serie", Xml.texto(informacoes, "serie")) + tag(familia.numero + "Ini", Xml.texto(informacoes, familia.numero + "Ini"))
				+ tag(familia.numero + "Fin", Xml.texto(informacoes, familia.numero + "Fin")) + tag("dhRecbto", Xml.dataHora(new Date()))
				+ protocolo + "</infInut>";
	}

	private String naoEncerrados(String cnpj, String tpAmb) {
		StringBuilder abertos = new StringBuilder();
		for (Documento documento : documentos.values()) {
			if (documento.familia == Familia.MDFE && cnpj.equals(documento.cnpjEmitente) && "autorizado".equals(documento.situacao)) {
				abertos.append("<infMDFe>").append(tag("chMDFe", documento.chave)).append(tag("nProt", documento.nProt)).append("</infMDFe>");
			}
		}
		String situacao = abertos.length() > 0 ? "<cStat>111</cStat><xMotivo>Consulta não encerrados localizou MDF-e</xMotivo>"
				: "<cStat>112</cStat><xMotivo>Consulta não encerrados não localizou MDF-e</xMotivo>";
		// MDF-e are authorised by SVRS alone
		return comum(tpAmb) + situacao + "<cUF>43</cUF>" + abertos;
	}

	/** DF-e distribution: the documents addressed to the CNPJ asked, after the NSU given or by NSU or key. */
	private String distribuir(Element pedido, String tpAmb) throws Exception {
		String cnpj = Xml.texto(pedido, "CNPJ");
		List<String> disponiveis = distribuicao.getOrDefault(cnpj, List.of());
		long ultimo = disponiveis.size();
		long inicio;
		long fim;
		if (Xml.elemento(pedido, "consNSU") != null) {
			inicio = Long.parseLong(Xml.texto(pedido, "NSU"));
			fim = inicio;
		} else if (Xml.elemento(pedido, "consChNFe") != null) {
			inicio = ultimo + 1;
			fim = ultimo;
			String chave = Xml.texto(pedido, "chNFe");
			for (int i = 0; i < disponiveis.size(); i++) {
				if (disponiveis.get(i).contains("<chNFe>" + chave + "</chNFe>") || disponiveis.get(i).contains("Id=\"NFe" + chave + "\"")) {
					inicio = i + 1;
					fim = i + 1;
				}
			}
		} else {
			inicio = Long.parseLong(Xml.texto(pedido, "ultNSU").isEmpty() ? "0" : Xml.texto(pedido, "ultNSU")) + 1;
			fim = Math.min(ultimo, inicio + 49);
		}
		StringBuilder lote = new StringBuilder();
		for (long nsu = Math.max(inicio, 1); nsu <= fim && nsu <= ultimo; nsu++) {
			String documento = disponiveis.get((int) nsu - 1);
			String esquema = documento.startsWith("<resNFe") ? "resNFe_v1.01.xsd" : "procNFe_v4.00.xsd";
			lote.append("<docZip NSU=\"").append(String.format("%015d", nsu)).append("\" schema=\"").append(esquema).append("\">")
					.append(Xml.gzipBase64(documento)).append("</docZip>");
		}
		String situacao = lote.length() > 0 ? "<cStat>138</cStat><xMotivo>Documento localizado</xMotivo>"
				: "<cStat>137</cStat><xMotivo>Nenhum documento localizado</xMotivo>";
		return comum(tpAmb) + situacao + tag("dhResp", Xml.dataHora(new Date()))
				+ tag("ultNSU", String.format("%015d", lote.length() > 0 ? Math.min(fim, ultimo) : ultimo))
				+ tag("maxNSU", String.format("%015d", ultimo)) + (lote.length() > 0 ? "<loteDistDFeInt>" + lote + "</loteDistDFeInt>" : "");
	}

	private void distribuir(String cnpj, String documento) {
		distribuicao.computeIfAbsent(cnpj, c -> new ArrayList<>()).add(documento);
	}

	/** The summary (resNFe) the destinatário gets before it manifests. */
	private static String resumo(Documento documento) {
		Element emitente = Xml.elemento(documento.xml, "emit");
		return "<resNFe xmlns=\"" + Familia.NFE.namespace + "\" versao=\"1.01\">" + tag("chNFe", documento.chave)
				+ tag("CNPJ", documento.cnpjEmitente) + tag("xNome", Xml.texto(emitente, "xNome")) + tag("IE", Xml.texto(emitente, "IE"))
				+ tag("dhEmi", Xml.texto(documento.xml, "dhEmi")) + tag("tpNF", Xml.texto(documento.xml, "tpNF"))
				+ tag("vNF", new BigDecimal(Xml.texto(Xml.elemento(documento.xml, "ICMSTot"), "vNF")).toPlainString())
				+ tag("digVal", Xml.texto(documento.xml, "DigestValue")) + tag("dhRecbto", Xml.dataHora(new Date()))
				+ tag("nProt", documento.nProt) + "<cSitNFe>1</cSitNFe></resNFe>";
	}

	private String novoProtocolo(String cUF) {
		return "1" + cUF + String.format("%ty", new Date()) + String.format("%010d", ++sequencia);
	}

	private static String prot(Familia familia, String infProt) {
		return "<prot" + familia.sigla + " versao=\"" + familia.versao + "\"><infProt>" + infProt + "</infProt></prot" + familia.sigla + ">";
	}

	/** retEvento (NF-e), retEventoCTe, retEventoMDFe. */
	private static String retEvento(Familia familia, String infEvento) {
		String nome = familia == Familia.NFE ? "retEvento" : "retEvento" + familia.sigla;
		return "<" + nome + " versao=\"" + (familia == Familia.NFE ? "1.00" : familia.versao) + "\"><infEvento>" + infEvento + "</infEvento></" + nome + ">";
	}

	/** The cStat of a synchronous answer follows its single protocol. */
	private static String situacao(String protocolo) {
		String cStat = protocolo.replaceAll(".*<cStat>(\\d+)</cStat>.*", "$1");
		return "100".equals(cStat) ? "<cStat>100</cStat><xMotivo>Autorizado o uso</xMotivo>"
				: tag("cStat", cStat) + tag("xMotivo", protocolo.replaceAll(".*<xMotivo>(.*)</xMotivo>.*", "$1"));
	}

	private static String comum(String tpAmb) {
		return tag("tpAmb", tpAmb) + tag("verAplic", VERSAO_APLICACAO);
	}

	private static String preencher(String numero, int tamanho) {
		return numero.isEmpty() ? "" : String.format("%0" + tamanho + "d", Long.parseLong(numero));
	}

	static String tag(String nome, String valor) {
		return "<" + nome + ">" + Xml.escapar(valor) + "</" + nome + ">";
	}
}
