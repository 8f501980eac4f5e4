/*
 * Runs as a background job that fetches the XML of one NF-e by access key. It validates the
 * certificate, then sends the ciência de operação. It then queries the DFe service by key and
 * screens the raw answer for known rejection codes. Next it decompresses the docZip content,
 * refuses a summary-only document, and keeps the nfeProc element as text in xmlNota. Cancel checks
 * sit between the network and parsing steps. Each expected failure becomes a WARNING status
 * carrying the exception's message, a cancel becomes INFO, and anything else becomes ERROR.
 */
package br.com.velvonor.ecf.telas.jobs.notaFiscalEntrada;

import br.com.velvonor.ecf.aplicacao.exceptions.CancelledException;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.XmlNotaFiscalDownloadException;
import br.com.velvonor.ecf.aplicacao.exceptions.XmlNotaFiscalInvalidException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.XMLHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ManifestacaoDestinatarioViewModel;
import br.com.velvonor.importacao.application.ConsultaDFeInteresse;
import br.com.velvonor.importacao.web.shared.ConsultaDFeInteresseConfig;
import br.com.velvonor.xpathandobjects.parsexmltoobject.XmlXpathValueExtractor;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ImportarNotaXmlJob extends Job{
	
	private Logger 	log = Logger.getLogger(ImportarNotaXmlJob.class);
	
	private String xmlNota;
	private String chaveAcesso;
	
	public ImportarNotaXmlJob(String name, String chaveAcesso) {
		super(name);
		this.chaveAcesso = chaveAcesso;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Importando nota fiscal",IProgressMonitor.UNKNOWN);
		
		try {
			
			// cancelaJob's status is returned at every check in this method, so cancelling stops
			// the steps that follow; a thrown CancelledException also ends the run early.
			if(monitor.isCanceled()){
				return cancelaJob();
			}
			
			//Valida primeiro para ver se o certificado está correto
			CertificadoHelper.validarCertificado();
			
			monitor.subTask("Enviando manifestação do destinatário...");
			
			log.info("Enviando a ciência da operação para liberar o download");
			// Sent before the download request, as the download depends on the ciência being
			// registered.
			ManifestacaoDestinatarioViewModel.emitirCienciaOperacao(this.chaveAcesso, monitor);
			
			log.info("Invocando o plug-in de importação para fazer o download do arquivo XML da NF-e informada");
			monitor.subTask("Enviando requisição para download do XML...");
			ConsultaDFeInteresse downloadNFe = new ConsultaDFeInteresse(this.getConfiguracoesConsulta());
			
			String xmlDownload = downloadNFe.chamarServico();
			
			if(monitor.isCanceled()){
				return cancelaJob();
			}
			
			monitor.subTask("Extraindo XML baixado...");
			log.info("Extraindo os dados do arquivo .zip baixado: [" + xmlDownload + "]" );
			
			// The raw response is screened before it is parsed, so a rejection yields its specific
			// message rather than a parsing error.
			validarXmlNota(xmlDownload);
			
			Document document = XMLHelper.stringToDocument(xmlDownload);
			XmlXpathValueExtractor valueExtractor = new XmlXpathValueExtractor(document);
			
			//Caso ele não encontre algum nó para docZip quer dizer que algum erro ocorreu
			if(valueExtractor.translate("//docZip").isEmpty()){
				throw new XmlNotaFiscalInvalidException("O XML da nota que deseja importar não está disponível no servidor da receita!"
														+ "\nVamos redirecionar a busca para uma nova tentativa com o Google reCAPTCHA.");
			}
			
			// docZip is evaluated again here; the decompressed content replaces the raw response
			// in xmlDownload.
			xmlDownload = FileHelper.decompress(valueExtractor.translate("//docZip"));
			
			if(monitor.isCanceled()){
				return cancelaJob();
			}
			
			monitor.subTask("Extraindo XML da NF-e do arquivo baixado...");
			log.info("Extraindo o XML da NF-e do arquivo .zip baixado: [" + xmlDownload + "]");
			
			// A resNFe element means only the note's summary was delivered, not the full XML. The
			// import is refused with a request to retry in a few minutes.
			if(xmlDownload.contains("<resNFe ")){
				throw new XmlNotaFiscalInvalidException("Não foi lançada a manifestação do destinatário!"
						+ "\nSomente permitido importar após a manifestação do destinatário;"
						+ "\nConsulte a nota novamente em alguns minutos");
			}
			
			// Fazendo o parce para pegar só a parte do XML da nota
			Document documentNota = XMLHelper.stringToDocument(xmlDownload);
			XmlXpathValueExtractor valueExtractorNota = new XmlXpathValueExtractor(documentNota);
			Node nfe = valueExtractorNota.translateNode("//nfeProc");
			
			this.xmlNota = XMLHelper.nodeToString(nfe);	
			log.info("XML da NF-e extraído do arquivo .zip: " + this.xmlNota);
			
			if(monitor.isCanceled()){
				return cancelaJob();
			}
			
			// Catches an nfeProc node that yields no text, so a successful run always leaves a
			// non-empty xmlNota.
			if(StringUtils.isEmpty(this.xmlNota)){
				throw new XmlNotaFiscalInvalidException();
			}
			
		} catch (CancelledException e) {
			// The specific catches precede Exception, so each known failure keeps its own message
			// and severity.
			this.log.warn("O job de importação por download do XML foi cancelado.");
			return MessageHelper.createStatus(IStatus.INFO, e.getLocalizedMessage());
		} catch (XmlNotaFiscalInvalidException e) {
			this.log.error("O Xml da nota está com algum problema: " + e.getMessage(), e);
			return MessageHelper.createStatus(IStatus.WARNING, e.getMessage());
		} catch (XmlNotaFiscalDownloadException e) {
			this.log.error("Falha no download:" + e.getMessage(), e);
			return MessageHelper.createStatus(IStatus.WARNING, e.getMessage());
		} catch (NoCertificateException e) {
			this.log.error("Não encontrado o certificado digital: " + e.getMessage(), e);
			return MessageHelper.createStatus(IStatus.WARNING, e.getMessage());
		} catch (ExpiredCertificateException e) {
			this.log.error("Certificado digital vencido: " + e.getMessage(), e);
			return MessageHelper.createStatus(IStatus.WARNING, e.getMessage());
		} catch (Exception e) {
			this.log.error("Ocorreu um erro não identificado: " + e.getMessage(), e);
			return MessageHelper.createStatus(IStatus.ERROR, "Ocorreu um erro ao importar a nota: " + e.getLocalizedMessage());
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Matches exact cStat tag text in the raw string, and the first match throws. The first three
	 * codes raise XmlNotaFiscalDownloadException (service or lookup problems), and the rest raise
	 * XmlNotaFiscalInvalidException (key or permission problems). Both end up as WARNING statuses
	 * in run. A response with none of these codes passes.
	 */
	private void validarXmlNota(String xmlDownload) throws XmlNotaFiscalInvalidException, XmlNotaFiscalDownloadException{
		this.log.info("Validando o XML retornando antes de extrair os XML compactados");

		if(xmlDownload.contains("<cStat>108</cStat>")){
			throw new XmlNotaFiscalDownloadException("Serviço Paralisado Momentaneamente!"
					+ "\nNão será possível efetuar a importação;"
					+ "\nPortal Nacional está paralizado por um curto prazo.");
		}
		if(xmlDownload.contains("<cStat>109</cStat>")){
			throw new XmlNotaFiscalDownloadException("Serviço Paralisado sem Previsão!"
					+ "\nNão será possível efetuar a importação;"
					+ "\nPortal Nacional está paralizado por tempo indetermidado.");
		}
		if(xmlDownload.contains("<cStat>137</cStat>")){
			throw new XmlNotaFiscalDownloadException("A nota fiscal a ser importada não foi encontrada "
					+ "nos servidores da receita!"
					+ "\nCertifique-se de que a chave está correta;"
					+ "\nSomente serão reconhecidas as notas emitidas nos últimos 90 dias (conforme Receita Federal).");
		}
		if(xmlDownload.contains("<cStat>217</cStat>")){
			throw new XmlNotaFiscalInvalidException("NF-e inexistente para a chave de acesso informada!"
					+ "\nCertifique-se de que a chave está correta;"
					+ "\nSomente serão reconhecidas as notas emitidas em ambiente de produção.");
		}
		
		if(xmlDownload.contains("<cStat>640</cStat>")){
			throw new XmlNotaFiscalInvalidException("CNPJ/CPF do interessado não possui permissão para consultar esta NF-e!"
					+ "\nCertifique-se de que a nota foi emitida para empresa logada.");
		}
		
		if(xmlDownload.contains("<cStat>236</cStat>")){
			throw new XmlNotaFiscalInvalidException("Chave de Acesso com dígito verificador inválido!"
					+ "\nCertifique-se de que a chave está correta.");
		}
	}
	
	/**
	 * Same certificate, state and CNPJ as the distribution query, but it sets the access key
	 * (chNFe) instead of a last NSU, so the service returns just this note.
	 */
	private ConsultaDFeInteresseConfig getConfiguracoesConsulta() {
		
		log.info("Obtendo as configurações para consulta (exigidos pelo plug-in de importação)");
		ConsultaDFeInteresseConfig config = new ConsultaDFeInteresseConfig();
				
		config.setCertificadoDigital(EmpresaHelper.getCertificadoEmpresaLogada());
		config.setUf(EmpresaHelper.getEstadoEmpresaLogada().getId().toString());
		config.setCnpj(EmpresaHelper.getEmpresaLogada().getCnpj());
		config.setChNFe(this.chaveAcesso);
		
		log.debug("ConsultaDFeInteresseConfig [" + config.getCertificadoDigital().toString() + 
				", UF: " + config.getUf() +
				", CNPJ: " + config.getCnpj() +
				", Chave de Acesso: " + config.getChNFe() +
				"]");
		
		return config;
	}
	
	/**
	 * Besides returning CANCEL_STATUS, it marks the job itself as cancelled through Job.cancel().
	 */
	private IStatus cancelaJob(){
		cancel();
		return Status.CANCEL_STATUS;
	}

	/**
	 * Null until a run reaches the end of the try block; it holds the nfeProc element serialized
	 * as text.
	 */
	public String getXmlNota() {
		return xmlNota;
	}
}
