/*
 * Runs as an Eclipse job. It checks that the Velvonor integration is active, has a URL and has XML
 * to send, then posts the XML with IntegradorVelvonorApi.sendPost and maps the answer to OK or
 * cancel. Each failure, whether from the checks, the server's reply or an exception, adds a
 * message to the erros list for the caller to show.
 */
package br.com.velvonor.ecf.api;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.IntegracaoVelvonor;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.ParametroIntegracaoContabilidade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Envia em segundo plano o XML de um documento fiscal para a API de XML da Velvonor (endereço da
 * integração Velvonor nos parâmetros de integração contábil). Os motivos de falha ficam em
 * getErros().
 */
public class EnviarXmlApiJob extends Job {

	private static Logger log = Logger.getLogger(EnviarXmlApiJob.class);

	private final String xml;

	/**
	 * Appended to only during run, so the list is complete once the job has finished; nothing here
	 * clears it between runs.
	 */
	private final List<String> erros = new ArrayList<String>();

	public EnviarXmlApiJob(String xml) {
		super("Enviando o XML para a API");
		this.xml = xml;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Enviando o XML para a API", IProgressMonitor.UNKNOWN);
		try {
			ParametroIntegracaoContabilidade parametro = EmpresaHelper.getParametroIntegracaoContabilidade();
			IntegracaoVelvonor integracao = parametro == null ? null : parametro.getIntegracaoVelvonor();
			// The checks run in order and stop at the first failure, so they add at most one
			// message.
			if (integracao == null || !integracao.isAtivo()) {
				erros.add("A integração com a API de XML está desativada. Verifique os parâmetros de integração.");
				return Status.CANCEL_STATUS;
			}
			if (StringUtils.isBlank(integracao.getUrl())) {
				erros.add("Informe o endereço da API de XML nos parâmetros de integração.");
				return Status.CANCEL_STATUS;
			}
			if (StringUtils.isBlank(xml)) {
				erros.add("O documento não possui XML para enviar.");
				return Status.CANCEL_STATUS;
			}
			Pair<Integer, Map<String, String>> retorno = new IntegradorVelvonorApi().sendPost(integracao.getUrl(), xml);
			int codigo = retorno.getLeft();
			// Only 200 and 201 count as success. Otherwise the reply map's errors entry, when
			// present, goes into the message; code 422 with no entry ends the message with (código
			// 422).
			if (codigo == 200 || codigo == 201) {
				return Status.OK_STATUS;
			}
			String mensagem = retorno.getRight() != null ? retorno.getRight().get("errors") : null;
			erros.add("A API recusou o XML (código " + codigo + ")" + (mensagem != null ? ": " + mensagem : "."));
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao enviar o XML para a API", e);
			erros.add("Ocorreu um erro ao enviar o XML para a API: " + e.getMessage());
			return Status.CANCEL_STATUS;
		} finally {
			// done is called on every path, the early returns and exceptions included.
			monitor.done();
		}
	}

	public List<String> getErros() {
		return erros;
	}
}
