package br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.acbr;

import br.com.velvonor.ecf.aplicacao.exceptions.ACBrSATException;
import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ProvedorCfeSATEnum;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.RetornoSAT;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * Essa classe é responsável por mandar comandos diretamente para o ACBrMonitor.
 * O ACBrMonitor é acessado via TCP/IP.
 */
public final class ACBrMonitor extends ComandosACBrSAT {

	private static ACBrMonitor instance = null;
	private Socket socket;
	private static String conexao = getAcbrIp();
	private static int porta = getAcbrPorta();

	private static String getAcbrIp() {
		String ip = PropertiesHelper.getProperty("acbr.ip");
		if (StringUtils.isBlank(ip)) {
			return "127.0.0.1";
		}
		return ip;
	}

	private static int getAcbrPorta() {
		try {
			return Integer.parseInt(PropertiesHelper.getProperty("acbr.porta"));
		} catch (Exception e) {
			return 3434;
		}
	}

	public ACBrMonitor() {
		super(ProvedorCfeSATEnum.ACBR_MONITOR);
	}

	public synchronized static ACBrMonitor getInstance() {
		if (ACBrMonitor.instance == null) {
			ACBrMonitor.instance = new ACBrMonitor();
		}
		return ACBrMonitor.instance;
	}

	@Override
	public boolean conectar() throws ACBrSATException {
		try {
			socket = new Socket(conexao, porta);
			printWriter = new PrintWriter(socket.getOutputStream());
			buffReaderIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));

			// Inicializando o ACBrMonitor
			printWriter.write("SAT.Inicializar\r\n.\r\n");
			printWriter.flush();

			// Trata a saída
			StringBuilder saida = new StringBuilder("");

			int loop = 0;
			while (loop < 2) {
				int lido = buffReaderIn.read();
				if (lido == -1) {
					throw new EOFException("Conexão encerrada pelo ACBrMonitor");
				}
				saida.append((char) lido);

				if (saida.toString().endsWith("\u0003")) {
					saida.append(saida.substring(0, saida.length() - 1));

					if (loop == 0) {
						saida.append("");
					}

					loop++;
				}
			}

			resposta = processarResposta(saida.toString());
		} catch (Exception e) {
			resposta = "Erro ao conectar-se com ACBrMonitor";
			log.warn("Erro ao conectar com o ACBrMonitor: " + e);
			throw new ACBrSATException("Ocorreu um erro ao tentar conectar-se com o ACBrMonitor", e);
		}

		return true;
	}

	@Override
	public boolean isAtivo() throws ACBrSATException {
		String retorno = enviarComando(CONSULTAR_SAT);

		if (retorno.contains("em operação") || retorno.contains("em operacao")) {
			return true;
		}

		return false;
	}

	@Override
	public String ativar() throws ACBrSATException {
		String cmd = MessageFormat.format(ATIVAR, EmpresaHelper.getEmpresaLogada().getCnpj(),
				EmpresaHelper.getEstadoEmpresaLogada().getId().intValue());
		return enviarComando(cmd);
	}

	@Override
	public void inicializar() throws ACBrSATException {
		enviarComando(INICIALIZAR);
	}

	@Override
	public String desinicializar() throws ACBrSATException {
		return enviarComando(DESINICIALIZAR);
	}

	@Override
	public String associarAssinatura(String cnpj, String assinatura) throws ACBrSATException {
		return null;
	}

	@Override
	public String bloquear() throws CupomFiscalSATException {
		String resposta = enviarComando(BLOQUEAR);
		processarRetorno(resposta, RetornoSAT.TipoRetornoSatEnum.GERAL);
		return resposta;
	}

	@Override
	public String debloquear() throws CupomFiscalSATException {
		String resposta = enviarComando(DESBLOQUEAR);
		processarRetorno(resposta, RetornoSAT.TipoRetornoSatEnum.GERAL);
		return resposta;
	}

	@Override
	public String trocarCodigoAtivacao(String codigoAtivacao, String opcao, String novoCodigo)
			throws ACBrSATException {
		return null;
	}

	@Override
	public void consultar() throws CupomFiscalSATException {
		processarRetorno(enviarComando(CONSULTAR_SAT), RetornoSAT.TipoRetornoSatEnum.CONSULTAR_SAT);
	}

	@Override
	public void consultarStatusOperacional() throws CupomFiscalSATException {
		processarRetorno(enviarComando(CONSULTA_STATUS_OPERACIONAL), RetornoSAT.TipoRetornoSatEnum.CONSULTAR_STATUS_OPERACIONAL);
	}

	@Override
	public String consultarNumeroSessao(String numeroSessao) throws ACBrSATException {
		return null;
	}

	@Override
	public String atualizarSoftware() throws CupomFiscalSATException {
		String resposta = enviarComando(ATUALIZAR_SOFTWARE);
		processarRetorno(resposta, RetornoSAT.TipoRetornoSatEnum.GERAL);
		return resposta;
	}

	@Override
	public String comunicarCertificadoIcpBrasil() throws CupomFiscalSATException {
		String resposta = enviarComando(COMUNICA_CERTIFICADO_ICPBRASIL);
		processarRetorno(resposta, RetornoSAT.TipoRetornoSatEnum.GERAL);
		return resposta;
	}

	@Override
	public String extrairLogs(String caminhoArquivo) throws CupomFiscalSATException {
		String cmd = MessageFormat.format(EXTRAIR_LOGS, caminhoArquivo);
		String resposta = enviarComando(cmd);
		processarRetorno(resposta, RetornoSAT.TipoRetornoSatEnum.EXTRAIR_LOG);
		return resposta;
	}

	@Override
	public String criarCupomFiscal(String arquivoIni) throws CupomFiscalSATException {
		String cmd = MessageFormat.format(CRIAR_CFE, arquivoIni);
		String resposta = enviarComando(cmd);
		processarRetorno(resposta, RetornoSAT.TipoRetornoSatEnum.EMITIR_CANCELAR_CUPOM);

		return resposta;
	}

	@Override
	public void criarEnviarCupomFiscal(String arquivoIni) throws CupomFiscalSATException {
		String cmd = MessageFormat.format(CRIAR_ENVIAR_CFE, arquivoIni);
		String resposta = enviarComando(cmd);
		processarRetorno(resposta, RetornoSAT.TipoRetornoSatEnum.EMITIR_CANCELAR_CUPOM);
	}

	@Override
	public void enviarCupomFiscal(String arquivoXml) throws CupomFiscalSATException {
		String cmd = MessageFormat.format(CRIAR_ENVIAR_CFE, arquivoXml);
		String resposta = enviarComando(cmd);
		processarRetorno(resposta, RetornoSAT.TipoRetornoSatEnum.EMITIR_CANCELAR_CUPOM);

	}

	@Override
	public void cancelarCupomFiscal(String chaveAcesso, String arquivoXml) throws CupomFiscalSATException {
		String cmd = MessageFormat.format(CANCELAR_CFE, arquivoXml);
		String resposta = enviarComando(cmd);

		processarRetorno(resposta, RetornoSAT.TipoRetornoSatEnum.EMITIR_CANCELAR_CUPOM);
	}

	@Override
	public String testeFimAFim(String arquivoXmlVenda) throws ACBrSATException {
		return null;
	}

	@Override
	public String configurarInterfaceDeRede(String comando) throws CupomFiscalSATException {
		return null;
	}
}
