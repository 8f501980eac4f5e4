/*
 * Hands out NFC-e service objects through one shared manager: getInstance lazily creates it, and
 * criarServico picks the concrete service class for the requested NFCeServicos constant and builds
 * it with the manager's configuration and the caller's result class. NFCeService's only
 * constructor runs build on that configuration, so creating any service can fail with the
 * certificate, security, I/O or URL exceptions that criarServico declares. NFCeServicos also pairs
 * each operation with a JAXB result class, which callers can read through getClasseRetorno.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor;

import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.autorizacao.NfeAutorizacaoLoteResult;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.recepcaoevento.NfeRecepcaoEventoResult;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retautorizacao.NfeRetAutorizacaoResult;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retconsulta.NfeConsultaNF2Result;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retconsultastatus.NfeStatusServicoNF2Result;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retinutilizacao.NfeInutilizacaoNF2Result;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.servicos.AutorizacaoNfceServico;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.servicos.ConsultaSituacaoNfceServico;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.servicos.InutilizacaoNfceServico;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.servicos.RecepcaoEventoNfceServico;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.servicos.RetAutorizacaoNfceServico;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.servicos.StatusNfceServico;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Gerenciador que cria os serviços de NFC-e.
 * 
 *
 */
public class NFCeWebServiceManager extends WebServiceManager {

	/**
	 * Instância única do gerenciador.
	 */
	private static NFCeWebServiceManager instance;

	/**
	 * Each constant names one NFC-e operation and carries the result class for its response; for
	 * example, AUTORIZACAO is paired with NfeAutorizacaoLoteResult.
	 */
	public enum NFCeServicos {

		CONSULTA_CHAVE_ACESSO(NfeConsultaNF2Result.class),
		
		INUTILIZACAO(NfeInutilizacaoNF2Result.class), 
		
		CONSULTA_STATUS_SERVICO(NfeStatusServicoNF2Result.class),
		
		RECEPCAO_EVENTO(NfeRecepcaoEventoResult.class),
		
		AUTORIZACAO(NfeAutorizacaoLoteResult.class),
		
		CONSULTA_AUTORIZACAO(NfeRetAutorizacaoResult.class);
		
		private final Class<?> implementation;

		NFCeServicos(Class<?> implementation) {
			this.implementation = implementation;
		}

		/**
		 * Returns the class fixed when the constant is declared; criarServico takes its result
		 * class as a separate argument, so a caller can pass this value there.
		 */
		public Class<?> getClasseRetorno() {
			return this.implementation;
		}

	}

	/**
	 * synchronized makes the null check and the assignment one step, so two threads calling at
	 * once cannot each create a manager; after the first call, every call returns the same object
	 * and the same configuration.
	 */
	public static synchronized NFCeWebServiceManager getInstance() {
		if (instance == null) {
			instance = new NFCeWebServiceManager();
		}
		return instance;
	}

	/**
	 * Cria um serviço para consumir de acordo com o tipo de serviço informado.
	 * 
	 * @param servico
	 *            Tipo de serviço que será utilizado.
	 * @param classeRetorno
	 *            Classe de retorno do webservice.
	 * @return Serviço para consumo, ou null se o tipo não for reconhecido.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 * @throws NoCertificateException
	 * @throws URLWebServiceException
	 */
	public <T> NFCeService<T> criarServico(NFCeServicos servico, Class<T> classeRetorno)
			throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {

		// equals is called on servico itself, so a null servico throws NullPointerException before
		// any branch runs.
		if (servico.equals(NFCeServicos.CONSULTA_STATUS_SERVICO)) {

			return new StatusNfceServico<>(classeRetorno, this.getConfiguracoes());

		} else if (servico.equals(NFCeServicos.INUTILIZACAO)) {

			return new InutilizacaoNfceServico<>(classeRetorno, this.getConfiguracoes());

		} else if (servico.equals(NFCeServicos.CONSULTA_CHAVE_ACESSO)) {

			return new ConsultaSituacaoNfceServico<>(classeRetorno, this.getConfiguracoes());

		} else if (servico.equals(NFCeServicos.RECEPCAO_EVENTO)) {

			return new RecepcaoEventoNfceServico<>(classeRetorno, this.getConfiguracoes());

		} else if (servico.equals(NFCeServicos.AUTORIZACAO)) {

			return new AutorizacaoNfceServico<>(classeRetorno, this.getConfiguracoes());

		} else if (servico.equals(NFCeServicos.CONSULTA_AUTORIZACAO)) {

			return new RetAutorizacaoNfceServico<>(classeRetorno, this.getConfiguracoes());

		} else {

			// Each of the six current constants has its own branch above, so null comes back only
			// for a constant added to NFCeServicos without a matching branch here.
			return null;

		}

	}
	
}
