package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.NotaFiscalDanfeCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ClienteEmpresaException;
import br.com.velvonor.ecf.aplicacao.exceptions.CodigoRetornoInvalidoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullAnexoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullNotaFiscalException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.services.OrcamentoService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import com.google.common.collect.Lists;

import java.io.File;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.mail.MessagingException;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

public class NotaFiscalViewModel extends NotaFiscalService {
	private static Logger log = Logger.getLogger(NotaFiscalViewModel.class);

	public static void enviarXmlPorEmail(final List<NotaFiscal> notasSelecionadas, final List<String> listaEmails, final String emailDestinatario) {
		Job job = new Job("Enviando email") {
			
			// Cancelling throws instead of returning, so a cancel request surfaces as an
			// OperationCanceledException.
			protected void canceling(){
				throw new OperationCanceledException("Opera\u00e7\u00e3o cancelada");
			}
			
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Processando dados para enviar por email", IProgressMonitor.UNKNOWN);
				final String msgError = "N\u00e3o foi poss\u00edvel enviar o email!\nMotivo: ";
				boolean isBoletoGerado = false;
				List<File> danfes = Lists.newArrayList();
				for (NotaFiscal notaFiscal : notasSelecionadas) {
					List<NotaFiscal> listaNotaFiscal = Lists.newArrayList();
					List<BoletoGerado> listaBoletos = Lists.newArrayList(); 
					try {
						listaNotaFiscal.add(notaFiscal);
						NotaFiscalDanfeCommand command = new NotaFiscalDanfeCommand(notaFiscal);
						if(PreferenciaHelper.isEmitirBoletoEmpresaLogada() && PreferenciaHelper.getParametroBoletoEmpresaLogada() != null 
								&& PreferenciaHelper.getParametroBoletoEmpresaLogada().isEnviarAutomaticamenteBoleto()) {
							for (FormaPagamentoNF nota : notaFiscal.getFormasPagamento()) {
					        	if(nota.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
					        		BoletoGeradoService serviceBoleto = new BoletoGeradoService();
					        		listaBoletos.addAll(serviceBoleto.findFilterBoletoGeradoByVenda(notaFiscal, notaFiscal.getNumero()));
					        		isBoletoGerado = true;
					        	}					
							}
						}
						// isBoletoGerado is declared outside the loop and never reset. Once any
						// earlier note had a boleto payment, later notes also take this branch.
						// The DANFE is still exported either way; only the boleto export depends
						// on listaBoletos being non-empty.
						if(isBoletoGerado){
							danfes.add(command.exportarRelatorioParaArquivo(listaNotaFiscal));
							if(!listaBoletos.isEmpty()){
								danfes.add(command.exportarRelatorioBoletoParaArquivo(listaBoletos));
							}
						} else {
							danfes.add(command.exportarRelatorioParaArquivo(listaNotaFiscal));
						}
						command.resetarValores();	
					} catch (Exception e) {
						log.error("ERRO", e);
						envioErrorTaskException(e, "Erro ao gerar DANFE.");
					}
				}
				try {
					monitor.subTask("Verificando o destinat\u00e1rio");
					// With an empty selection, an empty NotaFiscal is used so the checks below do
					// not index into the list.
					NotaFiscal nf = new NotaFiscal();
					if(!notasSelecionadas.isEmpty()){
						nf = notasSelecionadas.get(0);
					}
					// All selected notes must share the first note's destinatario, because a
					// single email goes to one recipient set.
					if(notasSelecionadas.size() > 1){
						for (NotaFiscal notaFiscal : notasSelecionadas) {
							if(!notaFiscal.getDestinatario().equals(nf.getDestinatario())){
								return MessageHelper.createErrorStatus("Para enviar mais de um XML por e-mail os clientes devem ser iguais!");
							}
						}
					}
					
					// Sets the context class loader to this class's loader before sending mail,
					// since this code runs on a job thread rather than the UI thread.
					Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
					monitor.subTask("Preparando para enviar email");
					// Only the exact OK_STATUS instance counts as success. Any other status,
					// including another OK status object, is reported as failure.
					if (EmailHelper.enviarEmailNfe(notasSelecionadas, 
							PreferenciaHelper.getPreferenciaEmpresaLogada(), 
								danfes, listaEmails, emailDestinatario) != Status.OK_STATUS) {
						return MessageHelper.createErrorStatus("Nenhum dos emails funcionou.");
					}
				} catch (NullNotaFiscalException e){
					log.error(msgError + "A nota fiscal n\u00e3o foi informada", e);
					return MessageHelper.createExceptionStatus(msgError + "A Nota fiscal n\u00e3o foi informada", e);
				} catch (MessagingException e){
					log.error(msgError + "Foram encontrados problemas no provedor do email. Verifique as prefer\u00eancias cadastradas!", e);
					return MessageHelper.createExceptionStatus(msgError + "Foram encontrados problemas no provedor do email. Verifique as prefer\u00eancias cadastradas!", e);
				} catch (PreferenciasInvalidasException e){
					log.error(msgError + "As prefer\u00eancias do e-mail s\u00e3o inv\u00e1lidas. Certifique-as", e);
					return MessageHelper.createExceptionStatus(msgError + "As prefer\u00eancias do e-mail s\u00e3o inv\u00e1lidas. Certifique-as", e);
				} catch (NullDestinatarioException e){
					log.error(msgError + "O destinat\u00e1rio n\u00e3o foi informado!", e);
					return MessageHelper.createExceptionStatus(msgError + "O destinat\u00e1rio n\u00e3o foi informado!", e);
				} catch (NullAnexoException e){
					log.error(msgError + "N\u00e3o foi adicionado o anexo (xml) ao email", e);
					return MessageHelper.createExceptionStatus(msgError + "N\u00e3o foi adicionado o anexo (xml) ao email", e);
				} catch (CodigoRetornoInvalidoException e){
					log.error(msgError + "O c\u00f3digo de retorno da nota \u00e9 inv\u00e1lido", e);
					return MessageHelper.createExceptionStatus(msgError + "O c\u00f3digo de retorno da nota \u00e9 inv\u00e1lido", e);
				} catch (OperationCanceledException e) {
					log.error(msgError + "Erro ao cancelar opera\u00e7\u00e3o", e);
					return MessageHelper.createExceptionStatus(msgError + "Erro ao cancelar opera\u00e7\u00e3o", e);
				} catch (GeneralSecurityException e){
					log.error(msgError + "Falha na seguran\u00e7a do envio do e-mail");
					return MessageHelper.createExceptionStatus(msgError + "Falha na seguran\u00e7a do envio do e-mail", e);
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}

		};
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Notification runs through asyncExec because job listeners are not called on the
				// SWT UI thread.
				if (event.getResult().equals(Status.OK_STATUS)) {
					Display.getDefault().asyncExec(() -> {
						if(!notasSelecionadas.isEmpty()){
							NotifierHelper.notifySuccess("E-mail enviado com sucesso", "E-mail com o XML da nota foi enviado com sucesso para os endere\u00e7os selecionados");
						}
					});
				}
			}
		});
		job.setUser(true);
		job.schedule();
	}

	public void verificarOrigemNota(NotaFiscal notaFiscal) {
		if(notaFiscal.getOrigemVenda() != null && !notaFiscal.getOrigemVenda().isEmpty()) {
			List<VendasOrigem> origens = notaFiscal.getOrigemVenda();
			// Only the first origin is checked for a pedido. The whole origin list is then passed
			// on so every faturado item can be reopened.
			if(origens.get(0).getPedido() != null){
				log.info("Reabrindo o pedido de originou a nota fiscal");
				new PedidoViewModel().cancelarFaturaItem(origens, notaFiscal);
			}   
			for (VendasOrigem vendaOrigem : origens) {
				if(vendaOrigem.getOrdemServico() != null){
					log.info("Reabrindo a ordem de servi\u00e7o de originou a nota fiscal");
					new OrdemServicoViewModel().cancelarFaturaItem(vendaOrigem, notaFiscal);
				}
			}
			// For an auxiliary sale, the note's origin list is cleared and saved so the note no
			// longer points to it.
			if(origens.get(0).getAuxiliarVenda() != null){
				log.info("Removendo origem da nota fiscal.");
				notaFiscal.setOrigemVenda(new ArrayList<>());
				saveOrUpdate(notaFiscal);
			}
		} 
		// Runs in every case, even when the note has no sales origin, so a linked orcamento is
		// always reopened.
		verificarOrigemOrcamento(notaFiscal);
	}
	
	private void verificarOrigemOrcamento(NotaFiscal notaFiscal) {
		OrcamentoService service = new OrcamentoService();
		Orcamento orcamento = service.findByNotaFiscal(notaFiscal);
		if (orcamento != null) {
			// Reopens the orcamento and unlinks it from this note so it can be invoiced again.
			orcamento.setStatusOrcamento(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
			orcamento.setNotaFiscal(null);
			service.saveOrUpdate(orcamento);
		}
	}

	public NotaFiscal novaNotaFiscal() throws ClienteEmpresaException {
		NotaFiscal notaFiscal = new NotaFiscal();
		final ClienteFornecedor cliFor = EmpresaHelper.getEmpresaLogada().getCliFor();
		
		if (cliFor == null) {
			throw new ClienteEmpresaException();
		}

		// Pegar o Id do Cliente da Empresa Logada
		final Long id = cliFor.getId();

		// Setar os dados da Empresa do Cliente logado
		notaFiscal.getNotaFiscalId().setEmpresaId(id);

		// Determinar a forma de emissão de acordo com as Preferências
		notaFiscal.setTipoEmissao(PreferenciaHelper.getPreferenciaEmpresaLogada().getForma().equals("normal") ? "1" : PreferenciaHelper.getPreferenciaEmpresaLogada().getForma()
			.equals("svc") ? "6" : "3");

		// Setar o tipo de Ambiente conforme as preferências
		notaFiscal.getNotaFiscalId().setAmbiente(PreferenciaHelper.getAmbienteNfe().getCodigo());
		// Setar o tipo de faturamento
		notaFiscal.getNotaFiscalId().setTipoFaturamento(1);

		// Iniciar a data de emissao
		Date data = new Date();
		notaFiscal.setDataEmissao(data);
		// Emission and exit times start out equal.
		notaFiscal.setDataHoraSaida(data);

		// Iniciar a lista de itens da NF
		notaFiscal.setItensNotaFiscal(new ArrayList<>());

		// Setar a Empresa logada
		notaFiscal.setEmpresa(EmpresaHelper.getEmpresaLogada());

		// Setar o cliente da Empresa logada
		notaFiscal.setEmitente(cliFor);
		
		// The service fee is copied only when the preference exists, a rate is set and the NF-e
		// flag is enabled.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null 
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTaxaServicoNFe()) {
			notaFiscal.setTaxaServico(PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas());
		}

		// Preencher o grupo da NF com o das Preferências
		PreferenciaService service = new PreferenciaService();
		Preferencia prefs = service.find();
		if(prefs != null){
			notaFiscal.setGrupo(prefs.getGrupo());
		}

		return notaFiscal;
	}

	public static ItemNotaFiscal calculaImpostoNotaSaida(ItemNotaFiscal item, BigDecimal valorBaseComplementoICMS) throws Exception {
		try {
			AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(
					item.getProduto(), 
					item.getNotaFiscal().getDataEmissao(), 
					item.getCfop(),
					item.getNotaFiscal().getDestinatario());

			// Verificar regime do Simples
			if (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI") 
					|| EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SM")) {
				ImpostoHelper.calcularImpostoSimplesNacional(item, trib, valorBaseComplementoICMS, false);
			} else {
				ImpostoHelper.calcularImpostoLucro(item, trib, valorBaseComplementoICMS, false);
			}

			if (item.getAliquotaMva() != null && item.getAliquotaMva().compareTo(BigDecimal.ZERO) > 0){
				// MVA value = total / 100 * MVA rate. Example: total 200.00 and MVA 40 gives
				// 80.00, and the ST base becomes 280.00. Each stored value is rounded to two
				// places.
				BigDecimal valorMva = item.getValorTotal().divide(MoneyHelper.ONE_HUNDRED).multiply(item.getAliquotaMva());
				item.setValorMva(MoneyHelper.arredondarDuasCasas(valorMva));
				item.setValorBCST(MoneyHelper.arredondarDuasCasas(item.getValorTotal().add(item.getValorMva())));
				
				// ST ICMS here is taken from the MVA value alone, not from the full ST base.
				// Example: MVA value 80.00 at 18 gives 14.40.
				BigDecimal valorIcmsSt = item.getValorMva().divide(MoneyHelper.ONE_HUNDRED).multiply(item.getAliquotaIcmsST());
				item.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsSt));
			}
			
			// Runs after the block above and overwrites ValorIcmsST whenever every operand is
			// positive. It depends on ValorBCST having been set, either by the block above or by
			// the tax helpers.
			if (item.getValorMva() != null && item.getValorMva().compareTo(BigDecimal.ZERO) > 0 
					&& item.getAliquotaIcmsSTDestino() != null && item.getAliquotaIcmsSTDestino().compareTo(BigDecimal.ZERO) > 0
							&& item.getValorTotal() != null && item.getValorTotal().compareTo(BigDecimal.ZERO) > 0
									&& item.getAliquotaIcmsST() != null && item.getAliquotaIcmsST().compareTo(BigDecimal.ZERO) > 0) {
				// Destination ICMS is the ST base at the destination rate minus the total at the
				// ST rate. Example: 280.00 * 12% − 200.00 * 18% = 33.60 − 36.00 = −2.40. A
				// negative result is stored as is.
				BigDecimal valorIcmsDestinatario = item.getValorBCST().multiply(item.getAliquotaIcmsSTDestino().divide(MoneyHelper.ONE_HUNDRED));
				valorIcmsDestinatario = valorIcmsDestinatario.subtract(item.getValorTotal().multiply(item.getAliquotaIcmsST().divide(MoneyHelper.ONE_HUNDRED)));
				item.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsDestinatario));
			}

			return item;

		} catch (Exception e) {
			// Logs only the message and rethrows the same exception unchanged.
			log.error(e.getMessage());
			throw e;
		}

	}

	public void atualizarNumeroNF(Integer serieSelecionada) {
		// Marcar o número da série selecionada
		notaFiscal.getNotaFiscalId().setSerie(serieSelecionada);
		// Number and code are assigned only to notes not yet saved, so a persisted note keeps its
		// identity when the series changes.
		if (!notaFiscal.isSalva()) {
			AmbienteEnum ambiente = AmbienteEnum.HOMOLOGACAO;
			Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
			if (prefs != null) {
				// A missing preference or a missing environment falls back to homologation when
				// looking up the next number.
				ambiente = prefs.getAmbiente() == null ? AmbienteEnum.HOMOLOGACAO : prefs.getAmbiente();
			}
			long numeroNota = getProximoNumeroNotaFiscal(serieSelecionada, ambiente);
			// Zero means no previous number was found for this series and environment, so the
			// configured starting number is used. Otherwise the next number is used only when it
			// is strictly greater than the starting number.
			if (numeroNota != 0L) {
				// This line and the ones below call getPreferenciaEmpresaLogada() without the null
				// check used above.
				if (numeroNota > PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialNfe())
					notaFiscal.getNotaFiscalId().setNumero(numeroNota);
				else
					notaFiscal.getNotaFiscalId().setNumero(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialNfe());
			} else {
				notaFiscal.getNotaFiscalId().setNumero(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialNfe());
			}
			atualizarCodigoNotaFiscal();
		}
	}

	/**
	 * Gera um código aleatório para a nota fiscal, diferente do número da nota.
	 */
	private void atualizarCodigoNotaFiscal() {
		// Draws a value from 0 to 9,999,998, one fresh Random per call. Only one adjustment is
		// made per check, so the result is not re-validated after being incremented.
		Integer numero = new Random().nextInt(9999999);
		// If the drawn value is flagged as invalid, it is nudged up by one and not checked again.
		// The next step may move it once more.
		if (NumberHelper.isCodigoNotaFiscalInvalido(numero)) {
			numero = numero + 1;
		}
		// Keeps the random code from matching the note number. Example: if the number is 1500 and
		// the draw gives 1500, the code becomes 1501.
		if (notaFiscal.getNotaFiscalId().getNumero().equals(numero.longValue())) {
			numero = numero + 1;
		}
		notaFiscal.setCodigo(numero.longValue());
	}

	public void setarTabelaPreco(TabelaPreco tabelaPreco) {
		notaFiscal.setTabelaPreco(tabelaPreco);
		for (ItemNotaFiscal itemNotaFiscal : notaFiscal.getItensNotaFiscal()) {
			itemNotaFiscal.setValorUnitario(TabelaPrecoHelper.calcularValorProduto(itemNotaFiscal.getProduto(), tabelaPreco));
			// Total is unit price times quantity, unrounded. The unit price comes from the table.
			itemNotaFiscal.setValorTotal(itemNotaFiscal.getValorUnitario().multiply(itemNotaFiscal.getQuantidade()));
			try {
				// A tax error on one item is logged and skipped, so the remaining items and the
				// note totals are still recalculated.
				ImpostoHelper.calcularImpostoNota(itemNotaFiscal, null);
			} catch (Exception e) {
				log.error(e);
			}
		}
		calcularValores();
	}

	public void removerTabelaPreco() {
		notaFiscal.setTabelaPreco(null);
		for (ItemNotaFiscal itemNotaFiscal : notaFiscal.getItensNotaFiscal()) {
			// Without a price table, the product's commercial unit value is used, rounded to two
			// places.
			itemNotaFiscal.setValorUnitario(MoneyHelper.arredondarDuasCasas(itemNotaFiscal.getProduto().getValorUnitarioComercial()));
			itemNotaFiscal.setValorTotal(itemNotaFiscal.getValorUnitario().multiply(itemNotaFiscal.getQuantidade()));
			try {
				ImpostoHelper.calcularImpostoNota(itemNotaFiscal, null);
			} catch (Exception e) {
				log.error(e);
			}
		}
		calcularValores();
	}
}
