package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.Inutilizacao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ObsContribuinteNfe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.ChaveAcessoReferenciada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.NotaProdutorRuralReferenciada;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.jobs.nfe.ConsultarNfeJob;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;

public class NotaFiscalViewModel extends NotaFiscalService {

	private static Logger log = Logger.getLogger(NotaFiscalViewModel.class);
	
	private Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
	
	private ContaPagarReceberViewModel contaViewModel;	
	private Preferencia preferencia;
	private String emailDestinatario;
		
	private BigDecimal valorTroco = BigDecimal.ZERO;
	private ClienteFornecedor emitenteNfe;
	private String taxaServicoselec;
	
	/**
	 * Asks the user for confirmation once the note has 5 or more transmission attempts. Returns
	 * false only when the user declines; otherwise it transmits and returns true. A null counter
	 * counts as no prior attempts.
	 */
	public boolean transmitirNfe(NotaFiscal notaFiscal){		
		EmissaoNotaFiscal emissorNfe = new EmissaoNotaFiscal(notaFiscal);
		
		if(notaFiscal.getQtVezesTransmissao() !=null && notaFiscal.getQtVezesTransmissao() >= 5){
			int retornoConfirmacao = MessageHelper.openQuestionWarnYesNo("A NF-e nº"+ notaFiscal.getNumero() + " recebeu mais de 5 tentativas de emissão. Tentativas sucessivas de emissão poderão ocasionar bloqueios na receita por consumo indevido.");
			
			// 2 is the value the "yes" answer returns from openQuestionWarnYesNo; the export
			// method below uses the same check.
			if(retornoConfirmacao == 2){
				emissorNfe.transmitirNotaFiscal();
				return true;
			}else{
				return false;
			}
		}else{
			emissorNfe.transmitirNotaFiscal();
			return true;			
		}		
	}
	
	public void registrarQtTransmissao(){		
	}
	
	public void cancelarNotaFiscal(NotaFiscal notaFiscal, String viewID){
		CancelamentoNotaFiscal cancelamentoNfe = new CancelamentoNotaFiscal(notaFiscal);
		cancelamentoNfe.cancelarNotaFiscal(viewID);
	}
	
	public void inutilizarNotaFiscal(NotaFiscal notaFiscal){
		InutilizacaoNotaFiscal inutilizacaoNfe = new InutilizacaoNotaFiscal(notaFiscal);
		inutilizacaoNfe.inutilizarNotaFiscal();
		
	}
	
	public void inutilizarNotaFiscal(Inutilizacao inutilizacao, String viewID){
		InutilizacaoNotaFiscal inutilizacaoNfe = new InutilizacaoNotaFiscal();
		inutilizacaoNfe.inutilizarNumeracao(inutilizacao,viewID);
		
	}
	
	public void emitirCartaCorrecao(NotaFiscal notaFiscal){
		CartaCorrecaoNotaFiscal cartaCorrecaoNfe = new CartaCorrecaoNotaFiscal(notaFiscal);
		cartaCorrecaoNfe.emitirCartaCorrecao();		
	}
	
	/**
	 * Builds a new, unnumbered copy of the given note for re-issue. Collections are cloned one
	 * element at a time and each copy is re-pointed at the new note, so the copy never shares
	 * child rows with the source. Returns null and shows an error if any clone throws
	 * CloneNotSupportedException.
	 */
	public NotaFiscal duplicarNota(NotaFiscal nfe){
		
		try {
			NotaFiscal nfeDuplicada = new NotaFiscal();
			nfeDuplicada.setDuplicandoNfe(true); 

			nfeDuplicada.getNotaFiscalId().setAmbiente(nfe.getNotaFiscalId().getAmbiente());
			nfeDuplicada.getNotaFiscalId().setEmpresaId(nfe.getNotaFiscalId().getEmpresaId());
			nfeDuplicada.getNotaFiscalId().setSerie(nfe.getNotaFiscalId().getSerie());
			nfeDuplicada.getNotaFiscalId().setTipoFaturamento(nfe.getNotaFiscalId().getTipoFaturamento());
			// Number is cleared so the copy gets its own number when saved; the source's number
			// must not carry over.
			nfeDuplicada.getNotaFiscalId().setNumero(null);
			nfeDuplicada.setContranotaProdutorRural(nfe.isContranotaProdutorRural());
			
			if(nfe.getChavesAcessoReferenciadas() != null) {
				for (ChaveAcessoReferenciada chave : nfe.getChavesAcessoReferenciadas()) {				
					ChaveAcessoReferenciada chaveReferenciada = chave.clone();
					chaveReferenciada.setNotaFiscal(nfeDuplicada);
					nfeDuplicada.adicionarChaveAcessoReferenciada(chaveReferenciada);				
				}
			}
			// Lista de notas do produtor rural referenciadas
			nfeDuplicada.setNotasProdutorRuralReferenciadas(new ArrayList<>());
			// Unlike the access-key list above, this loop has no null check, so the source must
			// return a non-null list here.
			for (NotaProdutorRuralReferenciada nota : nfe.getNotasProdutorRuralReferenciadas()) {
				NotaProdutorRuralReferenciada novaNota = nota.clone();
				novaNota.setNotaFiscal(nfeDuplicada);
				nfeDuplicada.getNotasProdutorRuralReferenciadas().add(novaNota);
			}
			nfeDuplicada.setGrupo(nfe.getGrupo() != null ? nfe.getGrupo() : PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupo());
			nfeDuplicada.setIndPres(nfe.getIndPres());
			nfeDuplicada.setFinalidade(nfe.getFinalidade());
			nfeDuplicada.setConsumidorFinal(nfe.getConsumidorFinal());
			nfeDuplicada.setDadosAdicionais(nfe.getDadosAdicionais());
			nfeDuplicada.setModelo(nfe.getModelo());
			nfeDuplicada.setTipoEmissao(nfe.getTipoEmissao());

			nfeDuplicada.setNatureza(nfe.getNatureza());
			nfeDuplicada.setDescricaoNatureza(nfe.getDescricaoNatureza());
			nfeDuplicada.setVendedorFuncionario(nfe.getVendedorFuncionario());							
			nfeDuplicada.setContabil(nfe.isContabil());						

			for (DuplicataNota duplicata : nfe.getDuplicatas()) {
				DuplicataNota duplicataNova = duplicata.clone();
				duplicataNova.setNotaFiscal(nfeDuplicada);
				// Each duplicate number is built as next note number + series in 3 digits +
				// installment in 2 digits. For next number 150, series 1 and installment 2 this
				// gives "150" + "001" + "02" = 15000102. The next number is queried again on every
				// pass of the loop.
				String numDup = String.valueOf(getProximoNumeroNotaFiscal(nfeDuplicada.getNotaFiscalId().getSerie(), AmbienteEnum.findAmbienteByCodigo(nfeDuplicada.getNotaFiscalId().getAmbiente())));
				numDup += String.format("%03d", nfeDuplicada.getNotaFiscalId().getSerie());
				numDup += String.format("%02d", duplicataNova.getNumeroParcela());
				duplicataNova.setNumeroDuplicata(Long.valueOf(numDup));
				nfeDuplicada.getDuplicatas().add(duplicataNova);
			}
			
			for(ItemNotaFiscal item : nfe.getItensNotaFiscal()){
				// cloneWithoutIds plus the explicit null id makes the item insert as a new row.
				// Stock is reset to not generated so that saving or issuing the copy can move
				// stock again.
				ItemNotaFiscal itemNovo = item.cloneWithoutIds();
				itemNovo.setId(null);
				itemNovo.setEstoqueGerado(false);
				itemNovo.setNotaFiscal(nfeDuplicada);				
				// Quantity is copied from the source item, not from the clone, after passing
				// through removeZerosIfInteger.
				itemNovo.setQuantidade(FormatterHelper.removeZerosIfInteger(item.getQuantidade()));
				nfeDuplicada.getItensNotaFiscal().add(itemNovo);
			}
			
			// Não copia as formas de pagamento se forem na modalidade vale ou crédito
			for(FormaPagamentoNF pgto : nfe.getFormasPagamento()){
				// Payments tied to a voucher or a credit outflow are skipped. Only payments with
				// neither link are copied.
				if(pgto.getVale() == null && pgto.getMovimentacaoCreditoSaida() == null) {
					FormaPagamentoNF pgtoNovo = pgto.copy();
					pgtoNovo.setNotaFiscal(nfeDuplicada);
					nfeDuplicada.getFormasPagamento().add(pgtoNovo);
				}
			}
			
			for (ObsContribuinteNfe obsContribuinte : nfe.getObservacoesContribuinte()) {
				ObsContribuinteNfe obsNovo = obsContribuinte.copy();
				obsNovo.setNotaFiscal(nfeDuplicada);
				nfeDuplicada.adicionarObservacaoConstribuinte(obsNovo);				
			}
			
			// From here on, totals and delivery data are copied as references, not cloned.
			nfeDuplicada.setEmitente(nfe.getEmitente());
			nfeDuplicada.setDestinatario(nfe.getDestinatario());
			nfeDuplicada.setEmpresa(nfe.getEmpresa());
			nfeDuplicada.setVendedor(nfe.getVendedor());
			nfeDuplicada.setTransportador(nfe.getTransportador());
			nfeDuplicada.setEspecieVolumes(nfe.getEspecieVolumes());						
			nfeDuplicada.setTipoFrete(nfe.getTipoFrete());
			nfeDuplicada.setMarcaVolumes(nfe.getMarcaVolumes());
			nfeDuplicada.setNumeracaoVolumes(nfe.getNumeracaoVolumes());
			nfeDuplicada.setQuantidadeVolumes(nfe.getQuantidadeVolumes());
			nfeDuplicada.setPesoBruto(nfe.getPesoBruto());
			nfeDuplicada.setPesoLiquido(nfe.getPesoLiquido());
			nfeDuplicada.setValorTotal(nfe.getValorTotal());
			nfeDuplicada.setValorTotalNota(nfe.getValorTotalNota());
			nfeDuplicada.setBaseCalculoIcms(nfe.getBaseCalculoIcms());
			nfeDuplicada.setBaseCalculoIcmsST(nfe.getBaseCalculoIcmsST());
			nfeDuplicada.setValorCofins(nfe.getValorCofins());
			nfeDuplicada.setValorDesconto(nfe.getValorDesconto());
			nfeDuplicada.setValorIcms(nfe.getValorIcms());
			nfeDuplicada.setValorIcmsST(nfe.getValorIcmsST());
			nfeDuplicada.setValorIpi(nfe.getValorIpi());
			nfeDuplicada.setValorPis(nfe.getValorPis());
			nfeDuplicada.setValorAvulsoOutrasDespesas(nfe
					.getValorAvulsoOutrasDespesas());
			nfeDuplicada.setValorOutrasDespesas(nfe.getValorOutrasDespesas());
			nfeDuplicada.setValorSeguro(nfe.getValorSeguro());
			nfeDuplicada.setValorFrete(nfe.getValorFrete());					
			nfeDuplicada.setValorTaxaServico(nfe.getValorTaxaServico());
			nfeDuplicada.setTaxaServico(nfe.getTaxaServico());
			nfeDuplicada.setEnderecoDestinatario(nfe.getEnderecoDestinatario());
			nfeDuplicada.setVeiculo(nfe.getVeiculo());
			nfeDuplicada.setLocDespacho(nfe.getLocDespacho());
			nfeDuplicada.setLocExporta(nfe.getLocExporta());
			nfeDuplicada.setUFSaidaPais(nfe.getUFSaidaPais());
			nfeDuplicada.setRazaoSocialLocalDescarga(nfe.getRazaoSocialLocalDescarga());
			nfeDuplicada.setCpfCnpjLocalDescarga(nfe.getCpfCnpjLocalDescarga());
			nfeDuplicada.setInscricaoEstLocalDescarga(nfe.getInscricaoEstLocalDescarga());
			nfeDuplicada.setTelefoneLocalDescarga(nfe.getTelefoneLocalDescarga());
			nfeDuplicada.setEnderecoLocalDescarga(nfe.getEnderecoLocalDescarga());
			nfeDuplicada.setNumeroLocalDescarga(nfe.getNumeroLocalDescarga());
			nfeDuplicada.setMunicipioLocalDescarga(nfe.getMunicipioLocalDescarga());
			nfeDuplicada.setUfLocalDescarga(nfe.getUfLocalDescarga());
			nfeDuplicada.setCepLocalDescarga(nfe.getCepLocalDescarga());
			nfeDuplicada.setCodigoIbgeMuncLocalDesc(nfe.getCodigoIbgeMuncLocalDesc());
			nfeDuplicada.setBairroLocalDescarga(nfe.getBairroLocalDescarga());					
			// Paid total is recalculated because skipped voucher or credit payments can make it
			// differ from the source.
			calcularTotalPago(nfeDuplicada);			
			
			return nfeDuplicada;
		} catch (CloneNotSupportedException e) {
			log.error("Erro ao clonar a nota fiscal",e);
			MessageHelper.openError("Ocorreu um erro ao copiar a Nota Fiscal.");
			return null;
		}
	}

	/**
	 * Shared by every query started from this instance, so the last call to set it wins for all
	 * jobs still running.
	 */
	private boolean janela;	
	
	/**
	 * Runs the status query in a background job. The result is handled on the UI thread, and only
	 * when the job ends with OK_STATUS and a non-null return.
	 */
	public void consultaNotaFiscal(NotaFiscal nota, String viewID, boolean janela) {
		
		this.janela = janela;
		
		IStatus status = validarConsultaNotaFiscal(nota);
		if(!status.isOK())
			return;
		
		final ConsultarNfeJob jobConsultaNota = new ConsultarNfeJob("Consultando status da NF-e", nota);
		jobConsultaNota.addJobChangeListener(new JobChangeAdapter(){
			
			public void done(IJobChangeEvent event) {
				if (!event.getResult().equals(Status.OK_STATUS))
					return;

				// View updates must run on the SWT display thread, not on the job's thread.
				Display.getDefault().asyncExec(() -> {
					if(jobConsultaNota.getRetorno() == null)
						return;
					
					processaRetornoConsultaStatus(nota, jobConsultaNota.getRetorno());
					NotaFiscalViewModel.this.atualizarView(viewID);
				});
			}
		});

		jobConsultaNota.setUser(true);
		jobConsultaNota.schedule();
	}
	
	/**
	 * Schedules one independent job per note; the jobs are not awaited, so the results arrive in
	 * any order.
	 */
	public void consultarTodasNotas(List<NotaFiscal> notas, String viewID, boolean exibirJanela) {
		
		// Seta a janela para exibir as mensagens, ou não
		this.janela = exibirJanela;
		
		for (NotaFiscal nota : notas) {
			// Só consulta as notas que foram de fato enviadas para o SEFAZ
			if(CodigoRetornoHelper.isLoteEventoProcessado(nota.getCodigoRetorno()))
				consultaNotaFiscal(nota, viewID, janela);
		}
	}
	
	/**
	 * Writes each transmitted note's XML into a folder named after its status below the chosen
	 * directory. Notes with no return code are skipped. Errors in the whole batch are caught once,
	 * so one failing file stops the rest.
	 */
	public void exportarNotaParaArquivoXML(List<NotaFiscal> notasFiscais) {
		
		if(notasFiscais == null || notasFiscais.isEmpty())
			return;
		
		DirectoryDialog dlg = new DirectoryDialog(ShellHelper.getActiveShell());
		dlg.setMessage("Selecione um diretório.");		
					
		String caminho = dlg.open();
		if(StringUtils.isEmpty(caminho))
			return;
		
		try {
			
			Integer cont = 0;
			
			String xml = null;
			String pasta = null;
			
			for (NotaFiscal nota : notasFiscais) {
				
				// Só exportar notas que já foram transmitidas
				if(StringUtils.isBlank(nota.getCodigoRetorno()))
					continue;
				
				xml = null;
				
				if (StringUtils.isNotBlank(nota.getConteudoXml())) {
					
					if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {
						pasta = "Autorizadas";
						// Only authorized and cancelled notes have a protocol XML field; other
						// statuses fall back to the plain content below.
						xml = nota.getXmlProcNFe();
					}else if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
						pasta = "Canceladas";
						xml = nota.getXmlProcCancNFe();
					}else if (CodigoRetornoHelper.isInutilizado(nota.getCodigoRetorno())) {
						pasta = "Inutilizadas";
					}else if (CodigoRetornoHelper.isDuplicidade(nota.getCodigoRetorno())) {
						pasta = "Duplicidade";
					}else {
						pasta = "Outros";
					}
					
					if(xml == null) { // se por algum motivo os campos xml não estiverem preenchidos, grava no mínimo a versão sem protocolo
						xml = nota.getConteudoXml();
					}
				
					File file = new File(caminho + File.separator + pasta);
					// A folder that cannot be created is only logged. The write below then fails
					// and ends the whole export through the catch.
					if(!file.exists() && !file.mkdirs()) {
						log.error("Não foi possível criar o diretório " + file);
					}
				
					// The file name is the access key, so exporting the same note again overwrites
					// the earlier file.
					String pathname = file.getPath() + File.separator + nota.getNumeroChaveAcesso();
					if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
						pathname = pathname + "-can.xml";
					} else {
						pathname = pathname + "-nfe.xml";
					}

					file = new File(pathname);
					
					FileHelper.writeInFile(file, xml);
					
					cont++;
					continue;
				}
				
				// Se o conteúdo do campo xml estiver nulo, ou vazio, pergunta ao usuário se deseja recriar o XML a partir dos dados da nota
				if (MessageHelper.openQuestionWarnYesNo("Arquivo XML inexistente na base de dados!\n"
						+ "O sistema poderá recriar o XML a partir dos dados da nota, porém, pode haver\n"
						+ "divergência na assinatura e/ou ausência da tag <protNFe>\n\n"
						+ "Deseja gerar o XML a partir dos dados da nota?") != 2) {
					return;
				}
				
				if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {
					pasta = "Autorizadas (Regeradas)";
					xml = getXmlProcNFe(nota);
				}else if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
					pasta = "Canceladas (Regeradas)";
					// The cancellation return is written here instead of a protocol XML.
					xml = nota.getRetornoCancNfe();
				}else if (CodigoRetornoHelper.isInutilizado(nota.getCodigoRetorno())) {
					pasta = "Inutilizadas (Regeradas)";
					xml = getXmlProcNFe(nota);
				}else if (CodigoRetornoHelper.isDuplicidade(nota.getCodigoRetorno())) {
					pasta = "Duplicidade (Regeradas)";
					xml = getXmlProcNFe(nota);
				}else {
					pasta = "Outros (Regeradas)";
					xml = getXmlProcNFe(nota);
				}

				if(xml == null) { // se por algum motivo o xml não estiver preenchido, grava no mínimo a versão sem protocolo
					xml = nota.getConteudoXml();
				}
				
				File file = new File(caminho + File.separator + pasta);
				if(!file.exists() && !file.mkdirs()) {
					log.error("Não foi possível criar o diretório " + file);
				}
				
				String pathname = file.getPath() + File.separator + nota.getNumeroChaveAcesso();
				if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
					pathname = pathname + "-can.xml";
				} else {
					// Regenerated non-cancelled files use the "-nfce.xml" suffix, while stored
					// ones above use "-nfe.xml".
					pathname = pathname + "-nfce.xml";
				}

				file = new File(pathname);
				FileHelper.writeInFile(file, xml);
				
				cont++;
			}
			
			// cont counts files written, not notes passed in; skipped notes are not counted.
			MessageHelper.openInformation(cont+" arquivo(s) foram exportados com sucesso para o diretório selecionado.");
		} catch (Exception ex) {
			log.error("Ocorreu um erro ao exportar XML de NF-e", ex);
			MessageHelper.openErrorStatus("Ocorreu um erro ao exportar XML de NF-e", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
		}
	}
	
	int getTaxaServicoTotal = 0;
	private BigDecimal valorIcmsStRet = BigDecimal.ZERO;

}
