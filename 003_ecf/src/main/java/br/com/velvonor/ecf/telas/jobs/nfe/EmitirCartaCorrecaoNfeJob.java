/*
 * Sends a correction-letter event for an NF-e and keeps the event reply for getRetorno. It
 * configures the emitter, asks CartaCorrecaoService for the event sequence number, and transmits
 * the letter text. Unlike the other jobs here, the caller passes in the environment instead of it
 * being read from the note. OK is returned from inside the try.
 */
package br.com.velvonor.ecf.telas.jobs.nfe;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaCorrecaoService;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoEvento;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class EmitirCartaCorrecaoNfeJob extends AbstractNFeJob
{

	private Logger log = Logger.getLogger(EmitirCartaCorrecaoNfeJob.class);
	private INotaFiscal notaFiscal;
	private String conteudoCarta;
	private IRetornoEvento retorno;

	/**
	 * The caller's environment is used as given and is not compared with the note's own
	 * environment.
	 */
	public EmitirCartaCorrecaoNfeJob(String name, AmbienteEnum ambiente, INotaFiscal notaFiscal, String conteudoCarta)
	{
		super(name, ambiente);
		this.notaFiscal = notaFiscal;
		this.conteudoCarta = conteudoCarta;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		monitor.beginTask("Transmitindo...", -1);

		try
		{
			// Monta classe básica para comunicação com o emissor
			AplicativoExecutavelNFe aplicativoEmissor = configurarAplicativoEmissor();

			if (monitor.isCanceled())
			{
				return cancelaJob();
			}

			// The note is cast to the concrete NotaFiscal class to look up the sequence number.
			// Any other INotaFiscal implementation raises ClassCastException, which the generic
			// catch turns into an error status. The lookup runs after the cancellation check, so a
			// cancelled job never reaches it.
			retorno = aplicativoEmissor.enviarCartaCorrecaoNotaFiscal(notaFiscal, new CartaCorrecaoService().getNumeroSequenciaEvento((NotaFiscal) notaFiscal), conteudoCarta);
			return Status.OK_STATUS;
		}
		catch (EnvelopXmlException e)
		{
			log.error("Erro ao envelopar o XML", e);
			return MessageHelper.createExceptionStatus("Erro ao preparar o XML", e);
		}
		catch (InvokeWebserviceException e)
		{
			log.error("Erro ao invocar web service da SEFAZ", e);
			// Passes the exception's message with only its cause, so the status shows the
			// underlying web-service error.
			return MessageHelper.createExceptionStatus(e.getMessage(), e.getCause());
		}
		catch (IOException e)
		{
			log.error("Erro ao buscar arquivo de configuração do certificado", e);
			return MessageHelper.createExceptionStatus("Erro ao buscar arquivo de configuração", e);
		}catch(Exception e){
			log.error("Erro ao emitir carta de correção da NF-e.", e);
			if (e.getCause() != null && e.getCause().toString().contains("unable to find valid certification path")){
				return MessageHelper.createExceptionStatus("Erro ao buscar o certificado!", (e.getCause() != null ? e.getCause() :  e));
				
			}else{
				return MessageHelper.createExceptionStatus("Erro ao emitir carta de correção da NF-e!", (e.getCause() != null ? e.getCause() :  e));
			}
		}
	}

	@Override
	protected IStatus cancelaJob()
	{
		return Status.CANCEL_STATUS;
	}

	/**
	 * Null until a run completes the transmission; it stays null after an error or a cancellation.
	 */
	public IRetornoEvento getRetorno()
	{
		return retorno;
	}

}
