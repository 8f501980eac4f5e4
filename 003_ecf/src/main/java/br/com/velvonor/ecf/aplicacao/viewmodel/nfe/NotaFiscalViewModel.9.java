package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;
import br.com.velvonor.ecf.api.DominioApi;
import br.com.velvonor.ecf.api.SiegApi;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.CartaCorrecaoCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.CodigoRetornoInvalidoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullAnexoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullNotaFiscalException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;

import com.google.common.collect.Lists;

import java.io.File;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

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

/**
 * Classe responsável por intermediar a conversa entre a Tela e o Serviço
 */
public class NotaFiscalViewModel extends NotaFiscalService {
	
	private static Logger log = Logger.getLogger(NotaFiscalViewModel.class);

	private String emailDestinatario;
	
	private BigDecimal valorTroco = BigDecimal.ZERO;
	
	private ClienteFornecedor emitenteNfe;
	
	/**
	 * Busca a lista de email do cliente da nota seleciona
	 */
	public List<String> getListaEmail() {
		return getListaEmail(getNotaFiscal());
	}

	/**
	 * Retorna uma lista de email do cliente
	 */
	public List<String> getListaEmail(NotaFiscal nota) {
		List<String> listaEmails = Lists.newArrayList();
			
		List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(nota.getDestinatario());
		
		if (listaEmailsSelecionados == null) {
			return listaEmails;
		}
		
		listaEmails.addAll(listaEmailsSelecionados);
		emailDestinatario = listaEmailsSelecionados.get(0);
		
		return listaEmails;
	}

	/**
	 * Retorna o email selecionado ou, se não houver, um email aleatório do cliente
	 */
	public String getEmailDestinatario(ClienteFornecedor cliente) {
		return (emailDestinatario != null)
			? emailDestinatario
			: EmailHelper.getEmailDestinatarioAleatorio(cliente);
	}

	/**
	 * Sets the ICMS base to quantity times unit value minus discount, for example 3 x 10.00 - 5.00
	 * = 25.00, then recalculates the item's taxes. Any failure is only logged, and the item keeps
	 * whatever values were already set.
	 */
	public void recalcularBaseCalculoIcms(ItemNotaFiscal itemNota) {
		try {
			itemNota.setBaseCalcIcms(itemNota.getQuantidade().multiply(itemNota.getValorUnitario())
					.subtract(itemNota.getValorDesconto()));
			ImpostoHelper.calcularImpostoNota(itemNota, null);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	public void recalcularBaseCalculoIcmsNota() {
		for (ItemNotaFiscal itemNota : notaFiscal.getItensNotaFiscal()) {
			recalcularBaseCalculoIcms(itemNota);
		}
	}

	/**
	 * Spreads a discount over the note's items. A fixed amount is first turned into a percentage
	 * of the note total, so 10.00 off a 200.00 note becomes 5 (%). Each item then receives that
	 * share of its own value plus service fee.
	 */
	public void lancarDesconto(BigDecimal desconto, boolean isPercentual) {
		int quantidadeItens = getNotaFiscal().getItensNotaFiscal().size();
		BigDecimal totalDesconto = BigDecimal.ZERO;
		BigDecimal totalDescontoPrazo = BigDecimal.ZERO;
		
		// For a fixed amount, totalDesconto starts as the amount itself and the percentage is
		// derived from it. For a percentage, the amount is derived: 5% of 200.00 gives 10.00.
		if (!isPercentual) {
			if (getNotaFiscal().getValorTotalNota().compareTo(desconto) < 0) {
				MessageHelper.openError(new StringBuilder("Não é possível dar ")
						.append(DecimalFormat.getCurrencyInstance().format(desconto))
						.append(" de desconto!").toString());
			}
			
			totalDesconto = desconto;
			desconto = MoneyHelper.dividir(desconto.multiply(MoneyHelper.ONE_HUNDRED),
					getNotaFiscal().getValorTotalNota());
			
		} else {
			totalDesconto = MoneyHelper.dividir(MoneyHelper.multiplicar(desconto, getNotaFiscal()
					.getValorTotalNota()), MoneyHelper.ONE_HUNDRED);
				
			// The term-price total is only computed when the logged company's preference uses term
			// values. Otherwise it stays zero.
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
				totalDescontoPrazo = MoneyHelper.dividir(MoneyHelper.multiplicar(desconto, getNotaFiscal()
						.getValorTotalNotaPrazo()), MoneyHelper.ONE_HUNDRED);
			}
		}
		
		for (ItemNotaFiscal item : getNotaFiscal().getItensNotaFiscal()) {
			BigDecimal descontoItem = BigDecimal.ZERO;
			BigDecimal descontoItemPrazo = BigDecimal.ZERO;
			
			// quantidadeItens counts the items still to be processed. When it reaches 1, that item
			// takes whatever is left of totalDesconto instead of a proportional share, so rounding
			// leftovers land on the last item.
			if (quantidadeItens == 1) {
				descontoItem = totalDesconto;
				
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
					descontoItemPrazo = totalDescontoPrazo;
				}
				
			} else {
				descontoItem = MoneyHelper.dividir(MoneyHelper.multiplicar(desconto,
						item.getValorTotal().add(item.getValorTaxaServico())),
						MoneyHelper.ONE_HUNDRED);
					
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
					descontoItemPrazo = MoneyHelper.dividir(MoneyHelper.multiplicar(desconto,
							item.getValorPrazo().add(item.getValorTaxaServico())),
							MoneyHelper.ONE_HUNDRED);
				}
			}
				
			// Items whose remaining net value is not greater than their share are skipped. They
			// are not counted down, so the leftover discount moves on to later items.
			if (item.getValorTotal().subtract(item.getValorDesconto()).compareTo(descontoItem) > 0) {
				// While the remaining total covers this share, the share is applied. Otherwise
				// only what remains is applied, so the sum of item discounts never goes above
				// totalDesconto.
				if (totalDesconto.subtract(descontoItem).compareTo(BigDecimal.ZERO) >= 0) {
					item.setValorDesconto(item.getValorDesconto().add(descontoItem));
					
					if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
						// The term discount may still be unset on an item, so it is initialized
						// instead of added to.
						if (item.getValorDescontoPrazo() != null) {
							item.setValorDescontoPrazo(item.getValorDescontoPrazo().add(descontoItemPrazo));
							
						} else {
							item.setValorDescontoPrazo(descontoItemPrazo);
						}
					}
					
				} else {
					item.setValorDesconto(item.getValorDesconto().add(totalDesconto));
					
					if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
						if (item.getValorDescontoPrazo() != null) {
							item.setValorDescontoPrazo(item.getValorDescontoPrazo().add(totalDesconto));
							
						} else {
							item.setValorDescontoPrazo(totalDesconto);
						}
					}
				}
				
				// Keeps the running remainder from going below zero. Once exhausted, the remaining
				// items get nothing from the second branch.
				if (totalDesconto.subtract(descontoItem).compareTo(BigDecimal.ZERO) >= 0) {
					totalDesconto = totalDesconto.subtract(descontoItem);
					totalDescontoPrazo = totalDescontoPrazo.subtract(descontoItem);
					
				} else {
					totalDesconto = BigDecimal.ZERO;
					totalDescontoPrazo = BigDecimal.ZERO;
				}
					
				// The item's ICMS base depends on its discount, so it is recalculated right after
				// the discount changes.
				recalcularBaseCalculoIcms(item);
				quantidadeItens--;
			}
		}
	}

	public BigDecimal getValorTroco() {
		return valorTroco;
	}

	public void setValorTroco(BigDecimal valorTroco) {
		this.valorTroco = valorTroco;
	}

	/**
	 * Filters by period and product only when all three arguments are given. If any one is null,
	 * every note is returned.
	 */
	public List<NotaFiscal> findNotasPorPeriodoProduto(Date dataInicial, Date dataFinal, Long IdProduto) {
		if (dataInicial != null && dataFinal != null && IdProduto != null) {
			return getNotasFiscaisProduto(dataInicial, dataFinal, IdProduto);
		}
		return findAll();
	}
	
	/**
	 * Envia a carta de correção por e-mail
	 */
	public void enviarCartaCorrecaoEmail(final NotaFiscal notasSelecionadas) {
		final Preferencia preferencias = PreferenciaHelper.getPreferenciaEmpresaLogada();
		final List<File> dactes = Lists.newArrayList();
		final List<NotaFiscal> notasList = Lists.newArrayList();
		
		notasList.add(notasSelecionadas);
		
		// Gera o arquivo da carta de correção para ser enviado por anexo
		CartaCorrecaoCommand command = new CartaCorrecaoCommand(notasSelecionadas);
		dactes.add(command.exportarParaArquivoCartaCorrecao());
		
		final List<String> listaEmails = getListaEmail(notasSelecionadas);
		
		Job job = new Job ("Enviando email") {

			// Cancelling the job throws instead of returning, so a cancel request surfaces as an
			// exception.
			@Override
			protected void canceling() {
				throw new OperationCanceledException("Operação cancelada");
			}
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Processando dados...", IProgressMonitor.UNKNOWN);
				try {
					// With no recipients nothing is sent, and the job still ends with OK_STATUS.
					if (listaEmails != null && !listaEmails.isEmpty()) {
						try {
							IStatus status = EmailHelper.enviarEmailNfe(notasList, preferencias, dactes,
									listaEmails, getEmailDestinatario(emitenteNfe));
							
							// Any status other than the shared OK_STATUS instance is reported as a
							// failure.
							if (status != Status.OK_STATUS) {
								return MessageHelper.createErrorStatus("Nenhum dos emails funcionou.");
							}
							
						} catch (NullNotaFiscalException ex) {
							ex.printStackTrace();
						}
					}
				} catch (MessagingException ex) {
					String mensagem = new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")
						.append("Foram encontrados problemas no provedor do email. ")
						.append("Verifique as preferências cadastradas!").toString();	
					
					log.error(mensagem, ex);
					return MessageHelper.createExceptionStatus(mensagem, ex);
					
				} catch (PreferenciasInvalidasException ex) {
					String mensagem = new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")
						.append("As preferências do e-mail são inválidas. ")
						.append("Certifique-as").toString();
					
					log.error(mensagem, ex);
					return MessageHelper.createExceptionStatus(mensagem, ex);
				
				} catch (NullDestinatarioException ex) {
					String mensagem = new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")
						.append("O destinatário do email não foi informado!").toString();
					
					log.error(mensagem, ex);
					return MessageHelper.createExceptionStatus(mensagem, ex);
					
				} catch (NullAnexoException ex) {
					String mensagem = new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")
						.append("Não foi adicionado o anexo (xml) ao email").toString();
					
					log.error(mensagem, ex);
					return MessageHelper.createExceptionStatus(mensagem, ex);
					
				} catch (CodigoRetornoInvalidoException ex) {
					String mensagem = new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")
						.append("O código de retorno do conhecimento de transporte é inválido").toString();
					
					log.error(mensagem, ex);
					return MessageHelper.createExceptionStatus(new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")
						.append("\nO código de retorno do conhecimento de transporte é inválido").toString(), ex);
					
				} catch (OperationCanceledException ex) {
					String mensagem = new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")
						.append("Erro ao cancelar operação").toString();
					
					log.error(mensagem, ex);
					return MessageHelper.createExceptionStatus(mensagem, ex);
					
				} catch (GeneralSecurityException ex) {
					String mensagem = new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")						
						.append("Falha na segurança do envio do e-mail").toString();
					
					log.error(mensagem);
					return MessageHelper.createExceptionStatus(mensagem, ex);
					
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// The success notice is shown only when the job result equals OK_STATUS. It is
				// posted to the SWT display thread because UI calls cannot run on the job thread.
				if (event.getResult().equals(Status.OK_STATUS)) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if(!notasList.isEmpty()) {
								NotifierHelper.notifySuccess("E-mail enviado com sucesso",
										"E-mail com o XML da nota foi enviado com sucesso para os endereços selecionados");
							}
						}
					});
				}
			}
		});
		job.setUser(true);
		job.schedule();
	}
	
	public List<NotaFiscal> findNotasOptimized(Date dataInicial, Date dataFinal, String status, Long produtoId) {
		return getNotasFiscaisPeriodoOptimized(dataInicial, dataFinal, status, produtoId);
	}
	
	/**
	 * Sums the quantity of every item whose product equals the given product. An empty note gives
	 * zero.
	 */
	public static BigDecimal getQuantidadeProdutoVenda(NotaFiscal notaFiscal, Produto produto, Produto kitProduto) {
		BigDecimal qtde = BigDecimal.ZERO;
		
		if (!notaFiscal.getItensNotaFiscal().isEmpty()) {
			for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
				if (item.getProduto().equals(produto) || (
					item.getKitProduto() != null && 
					item.getKitProduto().equals(kitProduto) &&
					item.getProduto().equals(produto))
					) {
					qtde = qtde.add(item.getQuantidade());
				}
			}
		} else {
			return qtde;
		}		
		return qtde;
	}
	
	/**
	 * Clears only the main discount of each item. Term discounts and ICMS bases are not touched
	 * here.
	 */
	public void zerarDesconto() {
		for (ItemNotaFiscal item : getNotaFiscal().getItensNotaFiscal()) {
			item.setValorDesconto(BigDecimal.ZERO);
		}
	}
	
	public void enviarXmlApiSieg(NotaFiscal nota) {
		enviarXmlApiSieg(nota, Boolean.FALSE);
	}
	
	public void enviarXmlApiDominio(NotaFiscal nota) {
		enviarXmlApiDominio(nota, Boolean.FALSE);
	}
	
	/**
	 * Reloads the note by id so the XML sent reflects the stored state rather than the caller's
	 * copy. A null note does nothing.
	 */
	public void enviarXmlApiSieg(NotaFiscal nota, boolean mostrarNotificacaoSucesso) {
		if (nota == null) {
            return;
        }
		nota = findNotaFiscal(nota.getNotaFiscalId());
		
        // Picks the XML by return code. Authorized notes send the processed NF-e, and event or
        // cancelled codes send the cancellation XML. The cancellation check runs last, so it wins
        // when both match.
        String xml = nota.getConteudoXml();

        if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {
            xml = nota.getXmlProcNFe();
        }

        if (CodigoRetornoHelper.isEventoProcessadoOrRegistrado(nota.getCodigoRetorno())
                || CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
            xml = nota.getXmlProcCancNFe();
        }

        final String xmlEnvio = xml;
        
        Job jobEnviarXmlApi = new Job("Enviando XML para API SIEG") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask("Enviando o XML da NF-e para a API da SIEG.", -1);
                monitor.subTask("Aguarde o envio do XML\nObs: Pode levar alguns segundos (depende da velocidade da internet)");
                return new SiegApi().enviarXmlApiSieg(xmlEnvio);
            }
        };
        
        jobEnviarXmlApi.addJobChangeListener(new JobChangeAdapter() {

            @Override
            public void done(final IJobChangeEvent event) {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the display thread because notifications touch the UI. Failures
                        // are always notified, while success is notified only when requested.
                        if (event.getResult().isOK()) {
                            StringBuilder msg = new StringBuilder();
                            msg.append("O XML foi enviado com sucesso para a API da SIEG");
                            
                            log.info(msg.toString());
                            
                            if (mostrarNotificacaoSucesso) {
	                            NotifierHelper.notifySuccess("Enviado com sucesso", 
	            						"O XML foi enviado com sucesso para a API da SIEG.");
                            }
                        } else {
                            NotifierHelper.notifyErro("XML não foi enviado à API",
            						"O XML não foi enviado para a API da SIEG. Verifique os parâmetros de integração informados!");
                        }
                    }
                });
            }
        });
        
        // Scheduling with the shared default rule keeps this job from running at the same time as
        // other jobs that use that rule.
        jobEnviarXmlApi.setRule(ISchedulingRuleHelper.getDefaultRule());
        jobEnviarXmlApi.schedule();
	}
	
	public void consultarEnvioApiDominio(String idEnvioApi) {
		new DominioApi().consultarEnvioApiDominio(idEnvioApi);
	}
	
	/**
	 * Same reload and XML selection as the SIEG upload. Here the success notice is shown whatever
	 * mostrarNotificacaoSucesso says.
	 */
	public void enviarXmlApiDominio(NotaFiscal nota, boolean mostrarNotificacaoSucesso) {
		if (nota == null) {
            return;
        }
		
		nota = findNotaFiscal(nota.getNotaFiscalId());
		
        String xml = nota.getConteudoXml();

        if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {
            xml = nota.getXmlProcNFe();
        }

        if (CodigoRetornoHelper.isEventoProcessadoOrRegistrado(nota.getCodigoRetorno())
                || CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
            xml = nota.getXmlProcCancNFe();
        }

        final String xmlEnvio = xml;
        // A final copy is needed because the reassigned parameter cannot be captured by the
        // anonymous job.
        final NotaFiscal notaFiscal = nota;
        
        Job jobEnviarXmlApi = new Job("Enviando XML para API DOMINIO") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask("Enviando o XML da NF-e para a API da DOMINIO.", -1);
                monitor.subTask("Aguarde o envio do XML\nObs: Pode levar alguns segundos (depende da velocidade da internet)");
                
                return new DominioApi().enviarXmlApiDominio(xmlEnvio, notaFiscal);
            }
        };
        
        jobEnviarXmlApi.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(final IJobChangeEvent event) {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (event.getResult().isOK()) {
                            StringBuilder msg = new StringBuilder();
                            msg.append("O XML foi enviado com sucesso para a API da DOMINIO");
                            
                            log.info(msg.toString());
                            
                            NotifierHelper.notifySuccess("Enviado com sucesso", 
            						"O XML foi enviado com sucesso para a API da DOMINIO.");
                        } else {
                            NotifierHelper.notifyErro("XML não foi enviado à API",
            						"O XML não foi enviado para a API da DOMINIO. Verifique os parâmetros de integração informados!");
                        }
                    }
                });
            }
        });
        
        jobEnviarXmlApi.setRule(ISchedulingRuleHelper.getDefaultRule());
        jobEnviarXmlApi.schedule();
	}
	
}
