/*
 * Stand-in for TecnoSpeed's NFS-e API (Manager eDoc / ManagerSaaS, ".../ManagerAPIWeb/nfse/"), a server
 * that can't be had here (see ServidorFiscal). The emitter reaches it in the MANAGER_EDOC mode, which
 * takes the server's address and port. Form-encoded requests with Basic authentication and the
 * Grupo, CNPJ and NomeCidade parameters; comma-separated answers, "EXCEPTION,<class>,<message>" on error:
 *   POST envia (Arquivo = TX2 lote)       -> handle,nlote,,Lote ainda em processamento (one line per RPS)
 *   POST resolve (Handle | NumeroRps...)  -> issues the NFS-e: handle,nlote,nnfse,RPS Autorizada com sucesso
 *   POST descarta (Handle | NumeroRps...) -> OK,... for an RPS not authorised
 *   POST cancela (Handle)                 -> handle,nnfse,protocolo,Nota cancelada com sucesso
 *   GET consulta (Filtro, Campos)         -> one line per RPS with the fields asked
 *   GET imprime (Handle, Url=1)           -> the address of the NFS-e's page on this stand-in
 */
package br.com.velvonor.stubs.sefaz;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TecnoSpeed {

	/** One RPS the API received. */
	private static final class Rps {
		long handle;
		String cnpj;
		String lote;
		String numero;
		String serie;
		String tipo;
		String situacao = "ENVIADA";
		String motivo = "Lote ainda em processamento";
		Date cadastro = new Date();
		ProvedoresNfse.Nfse nota;
	}

	private final ProvedoresNfse provedores;
	private final String enderecoVisualizacao;
	private final Map<Long, Rps> recebidos = new LinkedHashMap<>();
	private long ultimoHandle;

	TecnoSpeed(ProvedoresNfse provedores, String enderecoVisualizacao) {
		this.provedores = provedores;
		this.enderecoVisualizacao = enderecoVisualizacao;
	}

	synchronized String atender(String rota, String autorizacao, Map<String, String> parametros) {
		// Any non-empty Basic credentials pass here without being decoded, while the real API
		// checks the user and password.
		if (autorizacao == null || !autorizacao.startsWith("Basic ") || autorizacao.length() <= "Basic ".length()) {
			return "EXCEPTION,EspdAPIWebAuthenticationException,Usuário ou senha não informados";
		}
		for (String obrigatorio : new String[] { "Grupo", "CNPJ", "NomeCidade" }) {
			if (parametros.getOrDefault(obrigatorio, "").isEmpty()) {
				return "EXCEPTION,EspdManNFSeCheckParamsException,Parâmetro " + obrigatorio + " não informado";
			}
		}
		String cnpj = parametros.get("CNPJ");
		if (rota.equals("envia")) {
			return enviar(cnpj, parametros.getOrDefault("Arquivo", ""));
		}
		if (rota.equals("consulta")) {
			return consultar(cnpj, parametros.getOrDefault("Filtro", ""), parametros.getOrDefault("Campos", "handle"));
		}
		Rps rps = encontrar(cnpj, parametros);
		if (rps == null) {
			return "EXCEPTION,EspdManNFSeNotFoundException,RPS não encontrado";
		}
		switch (rota) {
		case "resolve":
			if (rps.nota == null) {
				rps.nota = provedores.emitir(cnpj, rps.lote, rps.numero, rps.serie, rps.tipo);
				rps.situacao = "AUTORIZADA";
				rps.motivo = "RPS Autorizada com sucesso";
			}
			return rps.handle + "," + rps.lote + "," + rps.nota.numero + "," + rps.motivo;
		case "descarta":
			if (rps.nota != null) {
				return "EXCEPTION,EspdManNFSeDescarteException,RPS autorizado não pode ser descartado";
			}
			recebidos.remove(rps.handle);
			return "OK,RPS descartado";
		case "cancela":
			if (rps.nota == null || provedores.cancelar(cnpj, String.valueOf(rps.nota.numero), parametros.get("CodigoCancelamento")) == null) {
				return "EXCEPTION,EspdManNFSeCancelamentoException,Somente uma NFS-e autorizada pode ser cancelada";
			}
			rps.situacao = "CANCELADA";
			rps.motivo = "Nota cancelada com sucesso";
			return rps.handle + "," + rps.nota.numero + "," + rps.nota.codigoVerificacao + "," + rps.motivo;
		case "imprime":
			return rps.nota == null ? "EXCEPTION,EspdManNFSeImpressaoException,RPS ainda não autorizado"
					: enderecoVisualizacao + rps.nota.numero + "&cnpj=" + cnpj;
		default:
			return "EXCEPTION,EspdManNFSeRotaException,Rota não atendida: " + rota;
		}
	}

	/** Reads the TX2 lote: the INCLUIR block gives the lote number, each INCLUIRRPS block an RPS. */
	private String enviar(String cnpj, String arquivo) {
		List<Rps> novos = new ArrayList<>();
		String lote = "";
		Rps atual = null;
		for (String linha : arquivo.split("\r?\n")) {
			String[] campo = linha.trim().split("=", 2);
			if (campo[0].equals("INCLUIRRPS")) {
				atual = new Rps();
				atual.cnpj = cnpj;
				atual.lote = lote;
				novos.add(atual);
			} else if (campo.length == 2 && campo[0].equals("NumeroLote")) {
				lote = campo[1];
			} else if (campo.length == 2 && atual != null) {
				switch (campo[0]) {
				case "NumeroRps":
					atual.numero = campo[1];
					break;
				case "SerieRps":
					atual.serie = campo[1];
					break;
				case "TipoRps":
					atual.tipo = campo[1];
					break;
				default:
				}
			}
		}
		if (novos.isEmpty() || lote.isEmpty()) {
			return "EXCEPTION,EspdManNFSeCheckParamsException,Arquivo TX2 sem lote ou sem RPS";
		}
		StringBuilder resposta = new StringBuilder();
		for (Rps rps : novos) {
			if (encontrar(cnpj, Map.of("NumeroRps", String.valueOf(rps.numero), "SerieRps", String.valueOf(rps.serie))) != null) {
				return "EXCEPTION,EspdManNFSeRPSJaExisteException,RPS " + rps.numero + " série " + rps.serie + " já enviado";
			}
		}
		for (Rps rps : novos) {
			rps.handle = ++ultimoHandle;
			recebidos.put(rps.handle, rps);
			resposta.append(resposta.length() > 0 ? "\r\n" : "").append(rps.handle).append(',').append(lote).append(",,").append(rps.motivo);
		}
		return resposta.toString();
	}

	private Rps encontrar(String cnpj, Map<String, String> parametros) {
		for (Rps rps : recebidos.values()) {
			if (rps.cnpj.equals(cnpj) && (String.valueOf(rps.handle).equals(parametros.get("Handle"))
					|| rps.numero.equals(parametros.get("NumeroRps")) && rps.serie.equals(parametros.get("SerieRps")))) {
				return rps;
			}
		}
		return null;
	}

	/** The filter is "field=value" or "field>='date'" / "field<='date'" terms joined by " AND ". */
	private String consultar(String cnpj, String filtro, String campos) {
		SimpleDateFormat dia = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder linhas = new StringBuilder();
		for (Rps rps : recebidos.values()) {
			boolean atende = rps.cnpj.equals(cnpj);
			for (String termo : filtro.isEmpty() ? new String[0] : filtro.split(" AND ")) {
				String[] partes = termo.trim().split("(?=[<>]?=)", 2);
				String operador = partes[1].startsWith("=") ? "=" : partes[1].substring(0, 2);
				String valor = partes[1].substring(operador.length()).replace("'", "");
				String atual = valor(rps, partes[0], dia);
				int comparacao = atual.compareTo(valor);
				atende &= operador.equals("=") ? comparacao == 0 : operador.equals(">=") ? comparacao >= 0 : comparacao <= 0;
			}
			if (atende) {
				List<String> valores = new ArrayList<>();
				for (String campo : campos.split(",")) {
					valores.add(valor(rps, campo.trim(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")));
				}
				linhas.append(String.join(",", valores)).append("\r\n");
			}
		}
		return linhas.length() > 0 ? linhas.toString() : "Nenhum registro encontrado";
	}

	private static String valor(Rps rps, String campo, SimpleDateFormat formato) {
		ProvedoresNfse.Nfse nota = rps.nota;
		switch (campo) {
		case "handle":
			return String.valueOf(rps.handle);
		case "nlote":
			return rps.lote;
		case "nrps":
			return rps.numero;
		case "cnpj":
			return rps.cnpj;
		case "nnfse":
			return nota == null ? "" : String.valueOf(nota.numero);
		case "situacao":
			return rps.situacao;
		case "motivo":
			return rps.motivo.replace(",", "\\delimiter");
		case "ambiente":
			return "2";
		case "nprotocolo":
		case "codverificacao":
			return nota == null ? "" : nota.codigoVerificacao;
		case "dtemissao":
		case "dtautorizacao":
			return nota == null ? "" : formato.format(nota.emissao);
		case "dtcadastro":
			return formato.format(rps.cadastro);
		case "dtcancelamento":
			return nota == null || nota.cancelamento == null ? "" : formato.format(nota.cancelamento);
		default:
			return "";
		}
	}
}
