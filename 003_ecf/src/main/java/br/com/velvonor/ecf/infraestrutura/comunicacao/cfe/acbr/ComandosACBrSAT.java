package br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.acbr;

import br.com.velvonor.ecf.aplicacao.exceptions.ACBrSATException;
import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ProvedorCfeSATEnum;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.AbstractCFeSATService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.SocketException;

import org.apache.log4j.Logger;

public abstract class ComandosACBrSAT extends AbstractCFeSATService {

	protected Logger log = Logger.getLogger(ComandosACBrSAT.class);
	protected PrintWriter printWriter;
	protected BufferedReader buffReaderIn;
	protected String resposta;

	protected static final String ATIVAR = "SAT.Ativar({0}, {1})";
	protected static final String INICIALIZAR = "SAT.Inicializar";
	protected static final String DESINICIALIZAR = "SAT.Desinicializar";
	protected static final String ASSOCIAR_ASSINATURA = "SAT.AssociarAssinatura({0}, {1})";
	protected static final String BLOQUEAR = "SAT.Bloquear";
	protected static final String DESBLOQUEAR = "SAT.Desbloquear";
	protected static final String TROCAR_CODIGO_ATIVACAO = "SAT.TrocarCodigoAtivacao({0}, {1}, {2})";
	protected static final String CONSULTAR_SAT = "SAT.ConsultarSAT";
	protected static final String CONSULTA_STATUS_OPERACIONAL = "SAT.ConsultarStatusOperacional";
	protected static final String CONSULTA_NUMERO_SESSAO = "SAT.ConsultarNumeroSessao({0})";
	protected static final String ATUALIZAR_SOFTWARE = "SAT.AtualizaSoftware";
	protected static final String COMUNICA_CERTIFICADO_ICPBRASIL = "SAT.ComunicarCertificadoICPBRASIL";
	protected static final String EXTRAIR_LOGS = "SAT.ExtrairLogs({0})";
	protected static final String CRIAR_CFE = "SAT.CriarCFe({0})";
	protected static final String CRIAR_ENVIAR_CFE = "SAT.CriarEnviarCFe({0})";
	protected static final String ENVIAR_CFE = "SAT.EnviarCFe({0})";
	protected static final String CANCELAR_CFE = "SAT.CancelarCFe({0})";
	protected static final String IMPRIMIR_EXTRATO_VENDA = "SAT.ImprimirExtratoVenda({0})";
	protected static final String IMPRIMIR_EXTRATO_RESUMIDO = "SAT.ImprimirExtratoResumido({0})";
	protected static final String IMPRIMIR_EXTRATO_CANCELAMENTO = "SAT.ImprimirExtratoCancelamento({0}, {1})";
	protected static final String TESTE_FIM_A_FIM = "TesteFimAFim({0})";

	public ComandosACBrSAT(ProvedorCfeSATEnum provedor) {
		super(provedor);
	}

	protected String enviarComando(String comando) throws ACBrSATException {
		try {
			verificarConexao();

			printWriter.write(comando + '\r' + '\n' + '.' + '\r' + '\n');
			printWriter.flush();

			String saida = "";
			boolean loop = true;

			while (loop) {
				int lido = buffReaderIn.read();
				if (lido == -1) {
					throw new SocketException("Conexão encerrada pelo ACBrMonitor");
				}
				saida = saida + Character.toString((char) lido);

				if (saida.endsWith("\u0003")) {
					saida = saida.substring(0, saida.length() - 1);
					loop = false;
				}
			}

			processarResposta(saida);
			resposta = saida;

			if (resposta.startsWith("OK: ")) {
				resposta = resposta.substring(3, resposta.length()).trim();
			}
		} catch (SocketException e) {
			log.error("Erro no socket de conexão: " + e.getMessage(), e);
			resposta = "Conexão perdida: " + e.getMessage();
		} catch (IOException e) {
			log.error("Ocorreu um erro ao enviar o comando", e);
			resposta = "Erro de output: " + e.getMessage();
		} catch (CupomFiscalSATException e) {
			log.error("Ocorreu um erro ao enviar o comando", e);
			throw new ACBrSATException(e);
		}

		return resposta;
	}

	protected String processarResposta(String saida) throws ACBrSATException {
		if (saida.startsWith("ERRO")) {
			throw new ACBrSATException(saida.substring(6, saida.length()));
		} else {
			return saida;
		}
	}

	// Método para verificar o estado da conexão
	private void verificarConexao() throws ACBrSATException {
		if (printWriter == null) {
			log.error("A variável printWriter é nula. Não foi possível estabelecer uma conexão com o ACBrMonitor.");
			throw new ACBrSATException(
					"Não foi possível estabelecer uma conexão com o ACBrMonitor. Verifique se ele está ativo!");
		}
	}
}
