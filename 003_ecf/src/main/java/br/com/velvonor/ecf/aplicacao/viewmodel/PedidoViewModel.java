/*
 * Handles sales orders (pedidos) on top of PedidoService, working mostly on the inherited current
 * pedido that getPedido and setPedido expose. It totals and validates a pedido before saving it,
 * then lets the user print it, preview it or send it by e-mail. It also turns one or more pedidos
 * into an NF-e, NFC-e, CF-e SAT or sales auxiliary document. Each billed item is linked to its
 * document through a VendasOrigem stored in the item's faturaItem, and an item with no faturaItem
 * counts as pending. Pedido status is set when documents are built, closed, cancelled or
 * rechecked. The valorFrete and erros fields carry state between the document-building steps.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.OpenAuxiliarVendaEditorCommand;
import br.com.velvonor.ecf.aplicacao.commands.OpenEmissaoNFeCommand;
import br.com.velvonor.ecf.aplicacao.commands.OpenPontoDeVendaNFCeCommand;
import br.com.velvonor.ecf.aplicacao.commands.OpenPontoDeVendaSATCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.EtiquetaEnderecamentoPedidoCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowImprimirEtiquetaPedido10X6_5Command;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowPedidoCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ClienteEmpresaException;
import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosImpostosNFSeException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormaTransmissaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SatFiscalHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoService;
import br.com.velvonor.ecf.aplicacao.services.TaxaEntregaService;
import br.com.velvonor.ecf.aplicacao.services.VendasFinalizadaService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;
import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntrega;
import br.com.velvonor.ecf.dominio.modelo.vendasFinalizada.VendasFinalizada;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.telas.dialogs.FaturarItensDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDetailsDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;

import com.google.common.collect.Lists;

import java.io.File;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class PedidoViewModel extends PedidoService {
	private static Logger log = Logger.getLogger(PedidoViewModel.class);
	
	/**
	 * Holds CFOP problems found by verificaCfopPedido. finalizarPedidoNotaFiscal clears it first
	 * and then shows every collected message in one multi-status error dialog.
	 */
	private List<String> erros = Lists.newArrayList();
	/**
	 * True only when the last save through salvarRegistro or salvarPedidoProVendas created a new
	 * pedido. The no-argument enviarEmail returns at once while it is false.
	 */
	private boolean sendEmail = false;
	/**
	 * Freight added up while an NFC-e, CF-e or auxiliary document is built from pedidos.
	 * notificaPedidoComFrete warns when it is above zero and then sets it back to zero, so one
	 * build does not carry freight into the next.
	 */
	private BigDecimal valorFrete = BigDecimal.ZERO;
	/**
	 * Stores the first address chosen in getListaEmail. getEmailDestinatario prefers it over a
	 * randomly picked address of the client.
	 */
	private String emailDestinatario;
	
	/**
	 * These labels are passed to FaturarItensDialog to name the target document. The NF-e, NFC-e,
	 * CF-e and auxiliary flows each pass their own label.
	 */
	public static final String AUXVENDA = "Auxiliar Venda";
	public static final String NFCE = "NFC-e";
	public static final String CFE = "CF-e SAT";
	public static final String NFE = "NF-e";
	
	/**
	 * A negative value means change owed to the customer. setarTroco acts only when the value is
	 * below zero.
	 */
	private BigDecimal valorTroco = BigDecimal.ZERO;
	
	/**
	 * Saves the current pedido and reports the outcome as an IStatus. Any failed check, or a user
	 * refusal inside validarCampos, returns CANCEL_STATUS without saving. A ValidationException is
	 * shown as a validation dialog, and any other exception as an error dialog with the stack
	 * trace.
	 */
	public IStatus salvarRegistro() {
		try	{			
			// The total is recomputed before validar runs, so validation sees the current amounts
			// rather than a stale total.
			pedido.setValorTotal(calcularValorVenda());			
			validar(pedido);
			pedido.setEmpresa(EmpresaHelper.getEmpresaLogada());						
			if (!validarCampos()) {
				return Status.CANCEL_STATUS;
			}
			// This is read before saveOrUpdate, because the save gives a new pedido its id.
			// Afterwards the id is no longer null, and the new-pedido case could not be told
			// apart.
			sendEmail = pedido.getId() == null;
			saveOrUpdate();
			log.info("Pedido salvo com sucesso!");
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o pedido", e.toString(), ExceptionHelper.getStackTrace(e));
			log.error("Ocorreu um erro ao salvar o pedido: " + e.getMessage(), e);
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Método usado para setar o troco no pedido e na forma de pagamento dinheiro, se houver
	 */
	public void setarTroco() {
		// A zero or positive troco leaves the pedido untouched. For example, a troco of -5.00
		// stores 5.00 as the pedido troco and passes that same amount to the cash payment.
		if (valorTroco.compareTo(BigDecimal.ZERO) >= 0) {
			return;
 		}
		
		pedido.setValorTroco(valorTroco.negate());
		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(pedido, pedido.getValorTroco());
	}
	
	/**
	 * Returns false when the user must act first, and throws ValidationException when the data is
	 * invalid. Each item is validated before the empty-list check. The method may also change the
	 * pedido: it can renumber it or assign a vendedor before the save.
	 */
	private boolean validarCampos() throws ValidationException {
		for (ItemPedido produtoPedido : pedido.getProdutos()) {
			validar(produtoPedido);
		}
		
		if (pedido.getProdutos() == null || pedido.getProdutos().isEmpty()) {
			throw new ValidationException("O Pedido não possui produtos informados", null);
		}
		
		if (pedido.getValorProdutos() == null || pedido.getValorProdutos().compareTo(BigDecimal.ZERO) == 0) {
			throw new ValidationException("O valor dos produtos não pode ser ZERO.\nInforme algum produto para continuar", null);
		}
				
		// The discount check runs on a fresh calcularValorVenda result, so a pedido whose
		// discounts exceed products plus freight plus surcharges is held back with a warning.
		if (calcularValorVenda().compareTo(BigDecimal.ZERO) < 0) {
			NotifierHelper.notifyWarn("Atenção!", "O valor dos descontos é maior que o valor do orçamento");
			return false;
		}
		
		// Applies only to a new pedido. Its number must equal the last number plus one. For
		// example, if the last number is 41 and the pedido carries 40, it is renumbered to 42 and
		// the user is told.
		if (pedido.getId() == null && getUltimoNumero().longValue() + 1 != pedido.getNumeroPedido().longValue()) {
			pedido.setNumeroPedido(getUltimoNumero() + 1);
			NotifierHelper.notifyWarn("Atenção!", "Numero de pedido alterado para " + pedido.getNumeroPedido() + "!");
		}
		
		// When the preference asks for a vendedor and none is set, the user must pick one. Closing
		// the dialog without a choice aborts the save.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAlertarVendedor()) {
			if(getPedido().getVendedorFuncionario() == null) {
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if (funcionario == null) {
					NotifierHelper.notifyWarn("Atenção!", "Insira um vendedor!");
					return false;
				} else {
					getPedido().setVendedorFuncionario(funcionario);
				}
			}
		}
		
		// When the client has an overdue account and at least one payment form is CREDIARIO, a
		// password is asked for once. The break stops a second prompt for further crediário
		// entries, and a refused password aborts the save.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaPedidoInadimplentes()) {			
			if (new ContaPagarReceberService().temContaVencida(getPedido().getCliente())) {
				for (FormaPagamentoPedido forma : pedido.getFormasPagamento()) {
					if (forma.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
						SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CONTA_VENCIDA);
						if (solicitacaoSenha.open() != Window.OK) {
							return false;
						}
						break;
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Método usado para abrir o comando para visualizar ou imprimir o pedido;
	 */
	public void gerarPedido() {
		// Does nothing when the logged company has no preference record.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			return;
		}
		
		// Printing is automatic only when both the flag and a printer type are set. Otherwise a
		// result of YES_ID from the question is treated as a yes to preview.
		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamentePedido() && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPedido() != null) {
			imprimirPedido(pedido);
		} else if (MessageHelper.openQuestionYesNo("Deseja visualizar o pedido?") == IDialogConstants.YES_ID){
			visualizarPedido(pedido);
		}	
	}
	
	/**
	 * Runs only when the print parameter enables address labels and the user answers yes. A
	 * failure of the label command is logged, and the user sees no error.
	 */
	public void gerarEtiqueta() {
        if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirEtiquetaEnderecamentoPedido()) {
            if (MessageHelper.openQuestionYesNo("Deseja imprimir as etiquetas de endereçamento?") == IDialogConstants.YES_ID) {
                EtiquetaEnderecamentoPedidoCommand command = new EtiquetaEnderecamentoPedidoCommand(pedido);
                try {
                    command.execute(null);
                } catch (ExecutionException e) {
                    log.error("Erro ao tentar gerar etiqueta de endereçamento. " + e);
                }
            }
        }
	}
	
	public BigDecimal calcularValorVenda() {
		return calcularValorVenda(pedido);
	}
	
	/**
	 * The product value is added only when it is positive, and the a-prazo value is used for term
	 * sales. Freight is added and the product discount subtracted when each is zero or more. Each
	 * item's acréscimo is then added. Example: products 100, freight 10, discount 5 and item
	 * surcharges of 2 give 107.
	 */
	public BigDecimal calcularValorVenda(Pedido pedido) {
		BigDecimal valor = BigDecimal.ZERO;
		
		if (pedido.getValorProdutos() != null && pedido.getValorProdutos().compareTo(BigDecimal.ZERO) > 0) {
			valor = valor.add(pedido.isVendaAPrazo() ? pedido.getValorProdutosAPrazo() : pedido.getValorProdutos());
		}
		
		if (pedido.getValorFrete() != null && pedido.getValorFrete().compareTo(BigDecimal.ZERO) >= 0)  {
			valor = valor.add(pedido.getValorFrete());
		}
		
		if (pedido.getValorDescontoProdutos() != null && pedido.getValorDescontoProdutos().compareTo(BigDecimal.ZERO) >= 0) {
			valor = valor.subtract(pedido.getValorDescontoProdutos());
		}
				
		// Mutates the items as a side effect. A missing quantity becomes 1, and each item's
		// acréscimo and total are recomputed before the acréscimo is added to the sum.
		for (ItemPedido iPedido : pedido.getProdutos()) {
			if (iPedido.getQuantidade() == null) {
				iPedido.setQuantidade(BigDecimal.ONE);
			}
			iPedido.setAcrescimo(iPedido.getAcrescimosCalculado());
			iPedido.setValorTotal(iPedido.calcularTotalItem(false));
			
			valor = valor.add(iPedido.getAcrescimo());
		}
		
		return valor;
	}
	
	/**
	 * Rebuilds the cash and term totals of the current pedido from its items. Example: one item at
	 * 10.00 times 3 with discount 2 and term price 12, plus freight 5. Products are 30.00 and term
	 * products 36.00. The total is 5 - 2 + 30 = 33.00, and the term total is 36.00.
	 */
	public void atualizarTotalizadores()  {
		BigDecimal 
			valorTotal = BigDecimal.ZERO,
			valorTotalAPrazo = BigDecimal.ZERO,
			valorTotalProdutos = BigDecimal.ZERO,
			valorTotalAPrazoProdutos = BigDecimal.ZERO,
			valorDescontoProdutos = BigDecimal.ZERO,
			valorDescontoProdutosPrazo = BigDecimal.ZERO;
		
		for (ItemPedido itemProduto : pedido.getProdutosPedido()) {
			valorDescontoProdutos = valorDescontoProdutos.add(itemProduto.getValorDesconto());
			valorTotalProdutos = valorTotalProdutos.add(itemProduto.getValorItem().multiply(itemProduto.getQuantidade()));
			
			valorDescontoProdutosPrazo = valorDescontoProdutosPrazo.add(itemProduto.getValorDescontoPrazo() != null ? itemProduto.getValorDescontoPrazo() : BigDecimal.ZERO);
			// When an item has no term price, its cash price is used for the term sum.
			valorTotalAPrazoProdutos = valorTotalAPrazoProdutos.add((itemProduto.getValorPrazo() != null ? itemProduto.getValorPrazo() : itemProduto.getValorItem()).multiply(itemProduto.getQuantidade()));
		}
		pedido.setValorProdutos(MoneyHelper.arredondar(valorTotalProdutos, 2));
		pedido.setValorProdutosAPrazo(MoneyHelper.arredondar(valorTotalAPrazoProdutos, 2));
		pedido.setValorDescontoProdutos(valorDescontoProdutos);
		
		valorTotal = MoneyHelper.somar(valorTotal, pedido.getValorFrete());
		valorTotal = MoneyHelper.subtrair(valorTotal, pedido.getValorDescontoProdutos());
		// The term total subtracts only the term discounts and never adds freight, unlike the cash
		// total above.
		valorTotalAPrazo = pedido.getValorProdutosAPrazo().subtract(valorDescontoProdutosPrazo);
		
		valorTotal = MoneyHelper.somar(valorTotal, pedido.getValorProdutos());		
		
		pedido.setValorTotal(MoneyHelper.arredondar(valorTotal, 2));
		pedido.setValorTotalAPrazo(MoneyHelper.arredondar(valorTotalAPrazo, 2));
	}
	
	/**
	 * Asks once for the format and applies that answer to every pedido in the list. Pedidos
	 * without products are skipped and never reach the command.
	 */
	public void visualizarPedidoOpcoes(List<Pedido> pedidosLista) {
		int ret = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar o pedido?", "Folha A4", ImageEnum.ICONE_RELATORIO.getImage(), "Cupom", ImageEnum.ICONE_IMPRESSORA.getImage(), "Cancelar", null);
		
		for (Pedido pedido : pedidosLista) {
			if (pedido.getProdutos() == null || pedido.getProdutos().isEmpty()){
				continue;
			}
			
			ShowPedidoCommand command = new ShowPedidoCommand(pedido);			
			command.setImprimirAutomaticamente(false);
			command.setVisualizar(true);
			
			// For the answer 1000, the command prints on A4, using the matrix-printer setting from
			// the print parameters.
			if (ret == 1000) {
				command.setImprimirA4(true);
				command.setImprimirMatricial(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isGerarRelatorioPedidoMatricial());
				command.setTipoImpressora(TipoImpressoraEnum.IMPRESSAO_A4);
			}
			
			// For the answer 1001, A4 and matrix output are both off.
			if (ret == 1001) {
				command.setImprimirA4(false);
				command.setImprimirMatricial(false);					
					
				// The Cupom option never uses A4. When the configured printer is A4 or unset, it falls
				// back to 80mm.
				if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPedido() == null || ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPedido().equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					command.setTipoImpressora(TipoImpressoraEnum.IMPRESSAO_80MM);
				} else {
					command.setTipoImpressora(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPedido());
				}
			}
												
			// For the answer 1002, the method returns on the first pedido that has products, so no
			// pedido is shown at all. Any other answer runs the command with only the preview
			// flags set.
			if (ret == 1002) {
				return;
			}
			
			try {
				command.execute(null);
			} catch (ExecutionException e) {
				log.error(e);
			}		
		}
	}

	/**
	 * Previews the given pedido using the printer settings from the print parameters, with
	 * automatic printing off. Any exception is only logged.
	 */
	public void visualizarPedido(Pedido p) {
		try {
			ShowPedidoCommand command = new ShowPedidoCommand(p);
			command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPedido()));
			command.setImprimirMatricial(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isGerarRelatorioPedidoMatricial());
			command.setTipoImpressora(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPedido());
			command.setImprimirAutomaticamente(false);
			command.execute(null);
		} catch (Exception e) {
			log.error("ERRO", e);
		}
	}

	/**
	 * Prints the given pedido directly, using the printer settings and the number of copies from
	 * the print parameters. Any exception is only logged.
	 */
	public void imprimirPedido(Pedido p) {
		try {
			ShowPedidoCommand command = new ShowPedidoCommand(p);
			command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPedido()));
			command.setTipoImpressora(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraPedido());
			command.setImprimirMatricial(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isGerarRelatorioPedidoMatricial());
			command.setImprimirAutomaticamente(true);
			command.setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberPedido());
			command.execute(null);
		} catch (Exception e) {
			log.error("ERRO", e);
		}
	}	
	
	/**
	 * Método para emitir um ou mais pedidos para NF-e
	 *
	 * @param pedidos
	 * @return status da execução
	 */
	public IStatus finalizarPedidoNotaFiscal(List<Pedido> pedidos) {
		// NF-e does not accept crediário. The user can agree to have those payment forms removed
		// and saved on every pedido, or cancel the emission.
		if (verificaPagamentoCrediario(pedidos)) {
			
			String texto = "A forma de pagamento crediário não é aceita para emissão de NF-e. Deseja remover essa forma de pagamento para prosseguir?";
			if (MessageHelper.openQuestionWarnYesNo(texto) != IDialogConstants.YES_ID) {
				return Status.CANCEL_STATUS;
			}
			removerPagamentoCrediario(pedidos);
		}
		
		// Collects, across all pedidos, the product items that are not yet linked to any document.
		// These items feed the NF-e when more than one pedido is selected.
		List<ItemPedido> itemPedidoLista = Lists.newArrayList();
		
		for (Pedido pedido : pedidos){
			
			// A pedido with no pending items is marked concluded and saved, then skipped. It
			// therefore takes no part in the client and vendedor checks below.
			if(getProdutosPedidoPendenteFaturado(pedido).isEmpty()){
				pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO);
				pedido.setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
				saveOrUpdate(pedido);
				continue;
			}
			
			if (pedido.getProdutos() != null && !pedido.getProdutos().isEmpty()) {
				for (ItemPedido itemPedido : pedido.getProdutos()) {
					if (itemPedido.isProduto() && itemPedido.getFaturaItem() == null) {
						
						// Stock is checked per item only when several pedidos are combined. A
						// failed check cancels the whole emission.
						if (pedidos.size() > 1 && !ValidatorHelper.validarEstoqueProdutoDePedido(itemPedido.getProduto(), itemPedido.getQuantidade(), pedido) ) {
							return Status.CANCEL_STATUS;
						}
						
						itemPedidoLista.add(itemPedido);
					}
				}
			}
			
			// Every pedido must have the same client as the first one. The vendedor must also
			// match, but only on pedidos that have a vendedor set.
			if (!pedido.getCliente().equals(pedidos.get(0).getCliente())) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Cliente dos pedidos não são iguais!");
				return Status.CANCEL_STATUS;
			}
			
			if(pedido.getVendedorFuncionario() != null && !pedido.getVendedorFuncionario().equals(pedidos.get(0).getVendedorFuncionario())) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Vendedor dos pedidos não são iguais!");
				return Status.CANCEL_STATUS;
			}
		} // fim do forEach(pedido)
		
		// Checks the stored state of each pedido, so a pedido already closed in another screen
		// stops the emission.
		if (!validarPedidosParaEmissao(pedidos)) {
			NotifierHelper.notifyWarn("Atenção!", "Pedidos finalizados anteriormente.");
			return Status.CANCEL_STATUS;
		}
		
		if (!ClienteFornecedorHelper.validarCliForEmissao(pedidos.get(0).getCliente(), "")) {
			return Status.CANCEL_STATUS;
		}		
		
		if (itemPedidoLista.isEmpty()) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Pedido não possui produtos vinculados.");
			return Status.CANCEL_STATUS;
		}	
		
		/*
		 * método para verificar se o pedido possui cfop e se são iguais, caso não sejam.
		 * emitir a mensagem com as inconsistências
		 */
		erros.clear();		
		// When CFOPs are missing or differ, the user may choose one CFOP for all pedidos.
		// Otherwise the messages gathered in erros are shown and the emission is cancelled.
		if (!verificaCfopPedido(pedidos)) {
			MessageHelper.openErrorMultiStatus("Não foi possível gerar a NF-e por um dos seguintes motivos:",erros);
			return Status.CANCEL_STATUS;
		}
		
		NotaFiscal nota = new NotaFiscal();
		
		// With a single pedido, the user picks the items to bill in FaturarItensDialog. Only the
		// selected items go into the NF-e, and payment forms are always taken from the first
		// pedido.
		if (pedidos.size() == 1) {
			FaturarItensDialog fosd = new FaturarItensDialog(pedidos.get(0), FaturarItensDialog.TipoDocumentoFaturamentoEnum.PEDIDO, NFE);
			if (fosd.open() != Window.OK) {				
				FormaPagamentoViewModel.transfereFormaPagamentoDocumento(pedidos.get(0).getFormasPagamento(), nota);
				return Status.CANCEL_STATUS;
			} else {
				List<ItemPedido> itensSelecionados = fosd.getItensSelecionadosPedido();
				for (ItemPedido item : itensSelecionados) { //NF-e
					// A selected item without its own CFOP takes the pedido's CFOP, so
					// gerarItemNotaFiscal and the tax lookup receive a natureza.
					if (item.getNatureza() == null) {
						item.setNatureza(item.getPedido().getNatureza());
					}
				}
				nota = gerarNotaFiscal(pedidos, itensSelecionados);
				FormaPagamentoViewModel.transfereFormaPagamentoDocumento(pedidos.get(0).getFormasPagamento(), nota);
			}
		} else {
			// With several pedidos, every collected pending product item is billed without a
			// selection dialog.
			nota = gerarNotaFiscal(pedidos, itemPedidoLista);
			FormaPagamentoViewModel.transfereFormaPagamentoDocumento(pedidos.get(0).getFormasPagamento(), nota);
		}
		
		// gerarNotaFiscal returns null after showing its own error, so only a cancel status is
		// returned here.
		if (nota == null) {
			return Status.CANCEL_STATUS;
		}
		
		try {
			OpenEmissaoNFeCommand openNFeCommand = new OpenEmissaoNFeCommand();
			openNFeCommand.setNotaFiscal(nota);
			openNFeCommand.execute(null);
		} catch (Exception e) {
			NotifierHelper.notifyWarn("Atenção!", e.getMessage());
			log.error(e);
			return Status.CANCEL_STATUS;
		}		
		
		return Status.OK_STATUS;
	}
			
	/**
	 * Returns true as soon as any payment form of any pedido is CREDIARIO. An empty list gives
	 * false.
	 */
	private boolean verificaPagamentoCrediario(List<Pedido> pedidos) {
		for (Pedido pedido : pedidos) {
			for (FormaPagamentoPedido forma : pedido.getFormasPagamento()) {
				if (forma.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
					return true;
				}
			}
		}
		
		return false;
	}
	/**
	 * For each pedido, removes every CREDIARIO payment form and saves the pedido.
	 */
	public void removerPagamentoCrediario(List<Pedido> pedidos) {
		for (Pedido pedido: pedidos) {
			// removerFormaPagamentoAtalho works on getPedido(), so each pedido is made current
			// before its payment forms are removed. The last pedido stays current afterwards.
			this.pedido = pedido;
			// The loop runs over a copy, because removerFormaPagamentoAtalho removes entries from
			// the pedido's own list while the loop is running.
			List<FormaPagamentoPedido> listaPagamentos = Lists.newArrayList(pedido.getFormasPagamento());
			for (FormaPagamentoPedido forma : listaPagamentos) {
				if (forma.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
					removerFormaPagamentoAtalho(forma);
				}
			}
			
			saveOrUpdate(this.pedido);
		}
	}
	
	/**
	 * Método para emitir um ou mais pedidos para NFC-e
	 *
	 * @param pedidos
	 * @return status da execução
	 */
	public IStatus finalizarPedidoNFCe(List<Pedido> pedidos) {
		// Products with no tax parameters are loaded once and checked against every pending
		// product item. The NFC-e is built only after all pedidos pass the client-independent
		// checks: stock, parameters, open cash register and matching vendedor.
		List<Produto> np = new ProdutoService().findAllNaoParametrizado();
		List<ItemPedido> itemPedidoLista = Lists.newArrayList();

		for (Pedido pedido : pedidos) {			
			List<ItemPedido> itens = getProdutos(pedido);
		    
			// A pedido whose items are all linked already is marked concluded, saved and skipped,
			// just as in the NF-e flow.
			if (getProdutosPedidoPendenteFaturado(pedido).isEmpty()){
				pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO);
				pedido.setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
				saveOrUpdate(pedido);
				continue;
			}
			
			if (itens != null && !itens.isEmpty()) {
				for (ItemPedido itemPedido : itens) {
					if (itemPedido.isProduto() && itemPedido.getFaturaItem() == null) {
						
						if ((pedidos.size() > 1 && !ValidatorHelper.validarEstoqueProdutoDePedido(itemPedido.getProduto(), itemPedido.getQuantidade(), pedido))) {
						    	return Status.CANCEL_STATUS;
						    }
						
					    // A product without tax parameters is refused only when the company has no
					    // active general taxation. With active general taxation such products may
					    // be sold.
					    if (np.contains(itemPedido.getProduto())) {
							if (EmpresaHelper.getParametrosEmpresaLogada().getTributacaoGeral() == null || !EmpresaHelper.getParametrosEmpresaLogada().getTributacaoGeral().isAtivo()) {
								
								MessageHelper.openErrorStatus("O produto [" + itemPedido.getProduto().getCodigoDescricao() + "] não pode ser vendido", "O produto ou seu NCM não possui parametrização. Verifique");
							    return Status.CANCEL_STATUS;
							}
						}
						itemPedidoLista.add(itemPedido);
					}
				}
			}
			// The cash register check runs inside the loop, once for each pedido that still has
			// pending items. It stops the emission when the user does not open the register.
			if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir uma NFC-e.")) {
			    return Status.CANCEL_STATUS;
			}
						
			if(pedido.getVendedorFuncionario() != null && !pedido.getVendedorFuncionario().equals(pedidos.get(0).getVendedorFuncionario())) {
			    NotifierHelper.notifyErro("Ocorreu um erro", "Vendedor dos pedidos não são iguais!");
			    return Status.CANCEL_STATUS;
			}		
	    } // fim do forEach(pedido)
		
		if (!validarPedidosParaEmissao(pedidos)) {
			NotifierHelper.notifyWarn("Atenção!", "Pedidos finalizados anteriormente.");
			return Status.CANCEL_STATUS;
		}
		
		if (itemPedidoLista.isEmpty()) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Pedido não possui produtos vinculados.");
			return Status.CANCEL_STATUS;
		}		
		
		// Called with null before the NFC-e is created.
		FormaTransmissaoHelper.verificaModoTransmissaoNfce(null);
		
		try {			
			NotaFiscalConsumidor notaConsumidor = new NotaFiscalConsumidorViewModel().novaNotaFiscalConsumidor();
			
			// A null result means the user closed the item selection dialog, so the point-of-sale
			// screen is not opened.
			if (novaNotaFiscalConsumidorByPedido(pedidos, notaConsumidor) == null) {
				return Status.CANCEL_STATUS;
			}
			
			OpenPontoDeVendaNFCeCommand openPdvNfcCommand = new OpenPontoDeVendaNFCeCommand();
			openPdvNfcCommand.setNotaFiscalConsumidor(notaConsumidor);
			openPdvNfcCommand.execute(null);
			
		} catch (ExecutionException e1) {
			NotifierHelper.notifyWarn("Atenção!", "Erro ao abrir o a tela de NFC-e." + e1.getMessage());
			log.error(e1);
			return Status.CANCEL_STATUS;
		} catch (Exception e2) {
			MessageHelper.openError("Ocorreu um erro", e2.getMessage());
			log.error(e2);
			return Status.CANCEL_STATUS;			
		}
				
		return Status.OK_STATUS;
	}
	
	/**
	 * Método para emitir um ou mais pedidos para CF-e SAT
	 * 
	 * @param pedidos
	 * @return Status
	 */	
	public IStatus finalizarPedidoCFeSAT(List<Pedido> pedidos) {
		// Builds a CF-e SAT from the pedidos and opens it in the SAT point-of-sale screen. Unlike
		// the NFC-e flow, there is no cash register check and no parameter check at this stage.
		// Missing parameters are caught later in faturarItensCupomFiscal.
		List<ItemPedido> itemPedidoLista = Lists.newArrayList();
		
		for (Pedido pedido : pedidos){
			List<ItemPedido> itens = getProdutos(pedido);
			
			if (itens != null && !itens.isEmpty()) {
				// The concluded check runs only for pedidos that have items. A pedido with an
				// empty item list is neither concluded nor billed here.
				if(getProdutosPedidoPendenteFaturado(pedido).isEmpty()){
					pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO);
					pedido.setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
					saveOrUpdate(pedido);
					continue;
				}
				
				for (ItemPedido itemPedido : pedido.getProdutos()) {
					if (itemPedido.isProduto() && itemPedido.getFaturaItem() == null) {
						
						if (pedidos.size() > 1 && !ValidatorHelper.validarEstoqueProdutoDePedido(itemPedido.getProduto(), itemPedido.getQuantidade(), pedido) ) {
							return Status.CANCEL_STATUS;
						}
						
						itemPedidoLista.add(itemPedido);
					}
				}
			}
			
			if(pedido.getVendedorFuncionario() != null && !pedido.getVendedorFuncionario().equals(pedidos.get(0).getVendedorFuncionario())) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Vendedor dos pedidos não são iguais!");
				return Status.CANCEL_STATUS;
			}
		}
		
		if (!validarPedidosParaEmissao(pedidos)) {
			NotifierHelper.notifyWarn("Atenção!", "Pedidos finalizados anteriormente.");
			return Status.CANCEL_STATUS;
		}
				
		if (itemPedidoLista.isEmpty()) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Pedido não possui produtos vinculados.");
			return Status.CANCEL_STATUS;
		}
		
		CupomFiscal cupomFiscalSAT = new CupomFiscalViewModel().novoCupomFiscal();
		// The emitter is loaded again through ClienteFornecedorService by the company's
		// client/supplier id. When the company has none, the error is only logged and the cupom is
		// built without an emitter.
		ClienteFornecedor cliFor = EmpresaHelper.getEmpresaLogada().getCliFor();
		if (cliFor != null) {
			cupomFiscalSAT.setEmitente(new ClienteFornecedorService().find(EmpresaHelper.getEmpresaLogada().getCliFor().getId()));
		} else {
			try {
				throw new Exception("Não existe um cliente/fornecedor associado à empresa. Favor verificar.");
			} catch (Exception e1) {
				log.error(e1);
			}
		}
		
		cupomFiscalSAT = novoCupomFiscalByPedido(pedidos, cupomFiscalSAT);
		if (cupomFiscalSAT != null){
			try {
				// The SAT serial number is read before the screen opens. When SatFiscalHelper
				// finds no SAT for the company, it throws CupomFiscalSATException, which is
				// reported here as a warning.
				cupomFiscalSAT.setNumeroSerieSAT(SatFiscalHelper.getSat().getNumeroSerie());
				OpenPontoDeVendaSATCommand openPdvSATCommand = new OpenPontoDeVendaSATCommand();
				openPdvSATCommand.setCupomFiscal(cupomFiscalSAT);
				openPdvSATCommand.execute(null);
			} catch (ExecutionException e1) {
				NotifierHelper.notifyWarn("Atenção!", "Erro ao abrir o a tela de CF-e SAT." + e1.getMessage());
				log.error(e1);
				return Status.CANCEL_STATUS;
			} catch (CupomFiscalSATException ex ) {
				NotifierHelper.notifyWarn("Atenção!", "Não encontrado SAT Fiscal cadastrado para a empresa");
				log.error(ex);
				return Status.CANCEL_STATUS;
			}
		} else {
			return null;
		}
				
		return Status.OK_STATUS;		
	}
	
	/**
	 * Gera a NF-e a partir dos pedidos e dos itens informados.
	 * 
	 * @param pedidos
	 */
	private NotaFiscal gerarNotaFiscal(List<Pedido> pedidos, List<ItemPedido> itensPedidos) {
		try { 
			
			// Copies the header of the first pedido (vendedor, destinatário, CFOP, freight type,
			// address and carrier) into a new NF-e. Totals come from the given items and the first
			// pedido's discount, freight and interest. Any failure is reported to the user and
			// returns null, so callers only test for null.
			NotaFiscal nota = new NotaFiscalViewModel().novaNotaFiscal();
			Pedido pedidoPrincipal = pedidos.get(0); 
			nota.setVendedor(pedidoPrincipal.getVendedor());
			nota.setVendedorFuncionario(pedidoPrincipal.getVendedorFuncionario());
			nota.setDestinatario(pedidoPrincipal.getCliente());
	        nota.setNatureza(pedidoPrincipal.getNatureza());
	        
	        String descNatureza = pedidoPrincipal.getNatureza().getDescricao();
	        // The CFOP description is cut to its first 69 characters. An 80-character description
	        // keeps characters 0 to 68.
	        nota.setDescricaoNatureza(descNatureza.length() > 69 ? descNatureza.substring(0, 69) : descNatureza);	
	        
			nota.setTipoFrete(pedidoPrincipal.getTipoFrete());
			nota.setEnderecoDestinatario(pedidoPrincipal.getEnderecoCliente());
			nota.setValorTotalNota(pedidoPrincipal.getValorTotal());
			
			if (pedidoPrincipal.getTransportador_2() != null) {
				nota.setTransportador(pedidoPrincipal.getTransportador_2());
			}
			
			// Other expenses start at zero when unset. Interest from the main pedido is added to
			// them further down.
			if (nota.getValorOutrasDespesas() == null) {				
				nota.setValorOutrasDespesas(BigDecimal.ZERO);
			}		
			


			StringBuilder dadosAdicionais = new StringBuilder();
			
			for(Pedido p : pedidos) {
				if (p.getObservacao() != null && !p.getObservacao().isEmpty()) {
					// Line breaks in each pedido's observation become ". ", and each observation
					// ends with ". ". The company's complementary NF-e text is appended last.
					// Example: "Entregar\nmanhã" becomes "Entregar. manhã. ".
					dadosAdicionais.append(p.getObservacao().replace("\n", ". ").replace("\r", ". ")).append(". ");
				}
			}
			dadosAdicionais.append(StringUtils.defaultString(PreferenciaHelper.getPreferenciaEmpresaLogada().getInfComplementarNfe())).append(". ");
			nota.setDadosAdicionais(dadosAdicionais.toString());
			
			// Calcular Totais
			BigDecimal vProd = BigDecimal.ZERO;
			// The product value is the gross sum of unit price times quantity, before any
			// discount. Example: 2 × 50 plus 1 × 100 gives 200.
			for (ItemPedido ip : itensPedidos) {
				BigDecimal valorBruto = ip.getValorItem().multiply(ip.getQuantidade());
				vProd = vProd.add(valorBruto);
			}
			nota.setValorTotal(vProd);
			
			BigDecimal vDesc = pedidoPrincipal.getValorDescontoProdutos();
			nota.setValorDesconto(vDesc);
			
			BigDecimal valorFrete = pedidoPrincipal.getValorFrete() != null ? pedidoPrincipal.getValorFrete() : BigDecimal.ZERO;
			nota.setValorFrete(valorFrete);
			
			BigDecimal outrasDespesas = pedidoPrincipal.getJuros() != null ? pedidoPrincipal.getJuros() : BigDecimal.ZERO;
			nota.setValorOutrasDespesas(nota.getValorOutrasDespesas().add(outrasDespesas));
			
			// Note total = products - discount + freight + interest. Example: 200 - 10 + 15 + 5 =
			// 210.
			BigDecimal vNF = vProd.subtract(vDesc).add(valorFrete).add(outrasDespesas);
			nota.setValorTotalNota(vNF);
			
			BigDecimal totalBrutoPedido = vProd;
			BigDecimal vlrTotalProdutos = BigDecimal.ZERO;
			
			List<Produto> np = new ProdutoService().findAllNaoParametrizado();				
			
			for (ItemPedido itemPedido : itensPedidos) {
				
				try {
					
					boolean naoParametrizado = false;
					// A product counts as not parameterized only when its id matches an id in the
					// loaded list. An entry without an id never matches.
					for (Produto p : np) {
						if (p.getId() != null && p.getId().equals(itemPedido.getProduto().getId())) {
							naoParametrizado = true;
							break;
						}
					}
					
					if (naoParametrizado && (EmpresaHelper.getParametrosEmpresaLogada().getTributacaoGeral() == null || !EmpresaHelper.getParametrosEmpresaLogada().getTributacaoGeral().isAtivo())) {
						MessageHelper.openErrorStatus("O produto [" + itemPedido.getProduto().getCodigoDescricao() + "] não pode ser vendido", "O produto ou seu NCM não possui parametrização. Verifique");
						return null;
					}
				
					BigDecimal vlrTotalItens = BigDecimal.ZERO; 
					// Items are added to the note one at a time, right after they are built.
					// gerarItemNotaFiscal numbers each item from the current item count, so adding
					// them in this order keeps positions 1, 2, 3 and so on.
					ItemNotaFiscal itemNot = gerarItemNotaFiscal(nota, itemPedido, pedidoPrincipal.getNatureza(), totalBrutoPedido);
					
					vlrTotalItens = vlrTotalItens.add(itemNot.getValorTotal());					
					
					setarDadosAnvisaDoProdutoParaItemNotaFiscal(itemPedido, itemNot);
					
					nota.getItensNotaFiscal().add(itemNot);
				} catch (Exception  e) {
					log.error("Erro ao adicionar os itens na NF-e", e);
					MessageHelper.openErrorStatus("O produto [" + itemPedido.getProduto().getCodigoDescricao() + "] não pode ser vendido", "O produto ou seu NCM não possui parametrização. Verifique");
					return null;
				}
			} // fim do forEach(itemPedido)
			
			ajustarDiferencaDeValorNoProduto(pedidos, nota, vlrTotalProdutos);
			
			// A positive freight value switches the freight type to contracting by the recipient,
			// overriding the type copied from the pedido.
			if (valorFrete.compareTo(BigDecimal.ZERO) > 0) {
				nota.setTipoFrete(TipoFreteNotaEnum.CONTRATACAO_DESTINATARIO);
			}
		
			// The freight used above is a local variable that hides the field.
			// notificaPedidoComFrete reads only the valorFrete field.
			notificaPedidoComFrete();
			return nota;
		} catch (ClienteEmpresaException e) {
			log.error("Erro ao finalizar pedido gerando uma NF-e", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao finalizar pedido gerando uma NF-e", e);
			return null;
			
		} catch (Exception e) {
			log.error("Erro ao finalizar pedido gerando uma NF-e", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao finalizar o pedido.", e);
			return null;
		}
		
	}

	/**
	 * For each pedido, compares the given amount with the pedido's cash or term total. When the
	 * given amount is greater, the difference is subtracted from the first note item. For a term
	 * sale that item's term price is reduced; otherwise its total is reduced.
	 */
	private void ajustarDiferencaDeValorNoProduto(List<Pedido> pedidos, NotaFiscal nota, BigDecimal vlrTotalProdutos) {
		for (Pedido pedido : pedidos) {
			BigDecimal valorBase = pedido.isVendaAPrazo() ? pedido.getValorTotalAPrazo() : pedido.getValorTotal();
			if (vlrTotalProdutos.compareTo(valorBase) > 0) {
				BigDecimal diferenca = vlrTotalProdutos.subtract(valorBase);
				ItemNotaFiscal primeiroItem = nota.getItensNotaFiscal().get(0);
				
				if (pedido.isVendaAPrazo()) {
					primeiroItem.setValorPrazo(primeiroItem.getValorPrazo().subtract(diferenca));
				} else {
					primeiroItem.setValorTotal(primeiroItem.getValorTotal().subtract(diferenca));
				}
			}
		}
	}
	
	/**
	 * Builds one NF-e item from a pedido item. It sets prices and a discount share, looks up taxes
	 * with the item's CFOP or the given one, and links the pedido item to the note through a new
	 * VendasOrigem. That link takes the item out of the pending list.
	 */
	public ItemNotaFiscal gerarItemNotaFiscal(NotaFiscal nota, ItemPedido itemPedido, CFOP natureza, BigDecimal totalBrutoPedido) throws Exception {
		ItemNotaFiscal notaFiscalItem = new ItemNotaFiscal();
		notaFiscalItem.setProduto(itemPedido.getProduto());							
		notaFiscalItem.setQuantidade(itemPedido.getQuantidade());
		
		BigDecimal itemBruto = MoneyHelper.multiplicar(itemPedido.getValorItem(), itemPedido.getQuantidade());
		BigDecimal descontoProporcional = BigDecimal.ZERO;
		// The pedido discount is shared in proportion to the item's gross value, rounded half-up
		// to 2 places. Example: item gross 50, pedido discount 10, all items 200 gives 50 × 10 /
		// 200 = 2.50. A zero gross total leaves the share at 0.
		if (totalBrutoPedido.compareTo(BigDecimal.ZERO) > 0) {
			descontoProporcional = itemBruto
				.multiply(itemPedido.getPedido().getValorDescontoProdutos())
				.divide(totalBrutoPedido, 2, BigDecimal.ROUND_HALF_UP);
		}
		notaFiscalItem.setValorDesconto(descontoProporcional);
		
		if (itemPedido.getValorDescontoPrazo() != null) {
			notaFiscalItem.setValorDescontoPrazo(itemPedido.getValorDescontoPrazo());
		}
		
		// Term sales take the item's term price as the unit value, other sales its cash price. The
		// item total is always the rounded cash gross.
		BigDecimal valorUnitario = itemPedido.getPedido().isVendaAPrazo() ? itemPedido.getValorPrazo() : itemPedido.getValorItem();
		notaFiscalItem.setValorUnitario(valorUnitario);
		notaFiscalItem.setValorPrazo(itemPedido.getValorPrazo());
		notaFiscalItem.setValorOutros(itemPedido.getJuros());
		notaFiscalItem.setDescricaoProduto(itemPedido.getDescricaoProduto() == null ? itemPedido.getProduto().getDescricao() : itemPedido.getDescricaoProduto());
		notaFiscalItem.setValorTotal(MoneyHelper.arredondarDuasCasas(itemBruto));
			
		// The CST looked up with code "99" for IPI is used instead of the tax result's IPI CST
		// when the company is in Simples Nacional.
		CST ipi = new CSTService().findByCodigo("99", "IPI");
		
		AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(itemPedido.getProduto(), new Date(), itemPedido.getNatureza() != null ? itemPedido.getNatureza() : natureza, nota.getDestinatario());
		
		notaFiscalItem.setAliquotaIcms(trib.aliquotaIcms());
		notaFiscalItem.setAliquotaIpi(trib.aliquotaIpi());
		notaFiscalItem.setAliquotaPis(trib.aliquotaPis());
		notaFiscalItem.setAliquotaCofins(trib.aliquotaCofins());
		
		if (trib.getParametroProduto() != null) {
			
			if (trib.getParametroProduto().getReducaoBaseCalculo() != null) {
				notaFiscalItem.setPercentualRedBCIcms(trib.getParametroProduto().getReducaoBaseCalculo());
			}
			if (trib.getParametroProduto().getModalidadeBCST() != null) {
				notaFiscalItem.setModalidadeBCST(trib.getParametroProduto().getModalidadeBCST());
			}
			if (trib.getParametroProduto().getAliquotaMva() != null) {
				notaFiscalItem.setAliquotaMva(trib.getParametroProduto().getAliquotaMva());
			}			
		}
		
		// NCM taxation is applied after the product parameters. When both set the same field, the
		// NCM value prevails.
		if (trib.getTributacaoNcm() != null) {
			if (trib.getTributacaoNcm().getReducaoBaseCalculo() != null) {
				notaFiscalItem.setPercentualRedBCIcms(trib.getTributacaoNcm().getReducaoBaseCalculo());
			}
			if (trib.getTributacaoNcm().getModalidadeBCST() != null) {
				notaFiscalItem.setModalidadeBCST(trib.getTributacaoNcm().getModalidadeBCST());
			}
			if (trib.getTributacaoNcm().getAliquotaMva() != null) {
				notaFiscalItem.setAliquotaMva(trib.getTributacaoNcm().getAliquotaMva());
			}			
		}
		
		// The ICMS base is taken as quantity times the pedido item's unit value, before the
		// discount share.
		notaFiscalItem.setBaseCalcIcms(itemPedido.getQuantidade().multiply(itemPedido.getValorUnitario()));
		
		notaFiscalItem.setCstIcms(trib.getCstIcms());
		if (EmpresaHelper.isEmpresaSimplesNacional()) {
			notaFiscalItem.setCstIpi(ipi);
		} else {		
			notaFiscalItem.setCstIpi(trib.getCstIpi());
		}
		notaFiscalItem.setCstPisCofins(trib.getCstPisCofins());
		notaFiscalItem.setCfop(itemPedido.getNatureza() != null ? itemPedido.getNatureza() : trib.getCfop());
		notaFiscalItem.setTipoItem(trib.getTipoItem());
		// The position is one more than the number of items already on the note. The caller must
		// add each item before building the next.
		notaFiscalItem.setPosicaoItem(nota.getItensNotaFiscal().size() + 1);
		notaFiscalItem.setNotaFiscal(nota);
		
		ImpostoHelper.setCstsAliquotasProduto(trib, notaFiscalItem);
		ImpostoHelper.calcularImpostoNota(notaFiscalItem, null);		
		
		// The same VendasOrigem is kept on the pedido item and added to the note's origin list,
		// which is created when absent.
		VendasOrigem faturaItem = new VendasOrigem();
		faturaItem.setNotaFiscal(nota); //Nota Fiscal
		faturaItem.setPedido(itemPedido.getPedido()); //Pedido
		itemPedido.setFaturaItem(faturaItem);
		
		if (nota.getOrigemVenda() == null) {
			nota.setOrigemVenda(new ArrayList<VendasOrigem>());
		}
		nota.getOrigemVenda().add(faturaItem);
		
		return notaFiscalItem;
	}	
	
	/*
	 * Método para finalizar o pedido gerando AuxiliarVenda.
	 */
	public IStatus finalizarPedidoAuxiliarVenda(List<Pedido> pedidos) {
		// Builds a sales auxiliary document from the pedidos. The cash register must be open
		// first. A per-user VendasFinalizada flag stops one user from finishing two pedidos into
		// auxiliaries at the same time.
		List<ItemPedido> itemPedidoLista = Lists.newArrayList();
		
		//se caixa estiver fechado, verificar com o usuário se deseja abri-lo, não abrindo o caixa, será retornado o status de cancelado
		if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir um auxiliar de venda.")) {
		    return Status.CANCEL_STATUS;
		}
		
		for(Pedido pedido : pedidos){
			
			if(getProdutosPedidoPendenteFaturado(pedido).isEmpty()){
				pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO);
				pedido.setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
				saveOrUpdate(pedido);
				continue;
			}
			
			List<ItemPedido> itens = getProdutos(pedido);
			if (itens != null && !itens.isEmpty()) {
				for (ItemPedido itemPedido : pedido.getProdutos()) {
					// Every item without a link is billed here, whether or not it is flagged as a
					// product, unlike the fiscal flows.
					if (itemPedido.getFaturaItem() != null) {
						continue;
					}
					
					if ((pedidos.size() > 1) && (!ValidatorHelper.validarEstoqueProdutoDePedido(itemPedido.getProduto(), itemPedido.getQuantidade(), pedido)) ) {
						return Status.CANCEL_STATUS;
					}
					
					itemPedidoLista.add(itemPedido);
				}
			}
		}			
		
		if (!validarPedidosParaEmissao(pedidos)) {
			NotifierHelper.notifyWarn("Atenção!", "Pedidos finalizados anteriormente.");
			return Status.CANCEL_STATUS;
		}
				
		if (itemPedidoLista.isEmpty()) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Pedido não possui produtos vinculados.");
			return Status.CANCEL_STATUS;
		}
		
		try {			
			// VendasFinalizada records for the logged user and company hold an
			// auxVendaFechandoPedido flag. A record is created with the flag off when none exists,
			// and the list is then read again.
			VendasFinalizadaService vendasFinalService = new VendasFinalizadaService();
			
			// Busca os registros de venda finalizada do usuário na empresa
			List<VendasFinalizada> listaVendFinalUsuarioEmpresa = new ArrayList<VendasFinalizada>();
			listaVendFinalUsuarioEmpresa = vendasFinalService.findVendasFinalizadasUsuarioEmpresa();
			
			VendasFinalizada vendaFinal = null;
			boolean isAuxiliarFinalizando = false;
			
			// Se não tiver nenhum registro cria
			if (listaVendFinalUsuarioEmpresa.size() == 0) {
				VendasFinalizada vendFinal = new VendasFinalizada();
				
				vendFinal.setEmpresa(EmpresaHelper.getEmpresaLogada());
				vendFinal.setUsuario(UsuarioHelper.getUsuarioLogado());
				vendFinal.setAuxVendaFechandoPedido(false);
				
				vendasFinalService.saveOrUpdate(vendFinal);
				listaVendFinalUsuarioEmpresa = vendasFinalService.findVendasFinalizadasUsuarioEmpresa();
			}
			
			// When several records are returned, the last one becomes the record to update. Any
			// record flagged for the logged user blocks the flow.
			for (VendasFinalizada vendaFinalizada: listaVendFinalUsuarioEmpresa) {
				
				//Verifica se o próprio usuário já está finalizando um pedido
				if (vendaFinalizada.isAuxVendaFechandoPedido() && vendaFinalizada.getUsuario().equals(UsuarioHelper.getUsuarioLogado())) {
					isAuxiliarFinalizando = true;
				}
				vendaFinal = vendaFinalizada;
			}	
			
			// Só prossegue se não houver venda em andamento para o usuário
			if (vendaFinal != null && !isAuxiliarFinalizando) {
				// The flag is saved as set before the auxiliary is built. It stays set after
				// success, because this method clears it only on failure.
				vendaFinal.setAuxVendaFechandoPedido(true);
				vendasFinalService.saveOrUpdate(vendaFinal);
				
				try {
				AuxiliarVenda auxiliarVenda = novoAuxiliarVendaByPedido(pedidos);
				// A null auxiliary means the user closed the item dialog, so the flag is cleared
				// again before cancelling.
				if (auxiliarVenda == null) {
					vendaFinal.setAuxVendaFechandoPedido(false);
					vendasFinalService.saveOrUpdate(vendaFinal);
					
					return Status.CANCEL_STATUS;
				}
				
				OpenAuxiliarVendaEditorCommand openAuxiliarVenda = new OpenAuxiliarVendaEditorCommand();
				openAuxiliarVenda.setAuxiliarVenda(auxiliarVenda, true);
				openAuxiliarVenda.execute(null);
				} catch (Exception e) {
					// On any error the flag is cleared and the exception is rethrown. The outer
					// catch then shows a warning and returns a cancel status.
					vendaFinal.setAuxVendaFechandoPedido(false);
					vendasFinalService.saveOrUpdate(vendaFinal);
					throw e;
				}
				
				return Status.OK_STATUS;				
			} else {
				NotifierHelper.notifyWarn("Atenção!", "Já há uma venda em andamento para esse usuário, finalize-a para prosseguir");
				return Status.CANCEL_STATUS;
			}
			
		} catch (Exception e1) {
			NotifierHelper.notifyWarn("Atenção!", "Erro ao abrir o a tela de aux. venda." + e1.getMessage());
			log.error(e1);
			return Status.CANCEL_STATUS;
		}
	}
	
	/**
	 * Verifica se os pedidos possuem CFOP e se são iguais, permitindo selecionar um CFOP para todos
	 * 
	 * @param pedidos
	 * @return true se os pedidos estão aptos para a emissão
	 */
	private boolean verificaCfopPedido(List<Pedido> pedidos) {
		CFOP cfop = null;
		String msgQuestion = "";
		
		// The question text depends on whether one pedido or several are selected.
		msgQuestion = pedidos.size() == 1 ? "O pedido selecionado não possui CFOP, deseja adicioná-lo?" : "Os pedidos selecionados não possuem CFOP ou possuem CFOPs diferentes. Deseja alterá-los?";
		
		String msgCfopNull = "Operação sem CFOP - Código Fiscal de Operações e Prestações;"; 
		String msgCfopDiferente = "Pedidos com CFOP diferentes;";
		
		for (Pedido pedido : pedidos) {
			if (pedido.getNatureza() == null && !erros.contains(msgCfopNull)) {
				erros.add("Pedido Nº" + pedido.getNumeroPedido().toString() + ": " + msgCfopNull);
				continue;
			}
			
			if (!pedido.getNatureza().equals(pedidos.get(0).getNatureza())) {
				if (!erros.contains(msgCfopDiferente)) {
					erros.add(msgCfopDiferente);
				}
			}
		}
		
		// When any problem was recorded, the user can pick one CFOP for all pedidos. Declining the
		// question or the picker returns false, and the caller then shows erros.
		if (!erros.isEmpty()) {
			if (MessageHelper.openQuestionYesNo(msgQuestion) != IDialogConstants.YES_ID) {
				return false;
			} else {
				cfop = DialogHelper.openCfopSelectionDialog();
				if (cfop == null) {
					return false;
				} else {
					atualizarCFOPPedido(pedidos, cfop);
					return true;
				}
			}
		}
        return true;
	}		
	
	/**
	 * Sets the chosen CFOP on each pedido and saves it through salvarRegistro. That method works
	 * on the current pedido, so each one is made current first. The full save validation, with its
	 * dialogs, runs once per pedido.
	 */
	private void atualizarCFOPPedido(List<Pedido> pedidos, CFOP cfop) {
		for (Pedido pedido : pedidos) {
			pedido.setNatureza(cfop);
			this.setPedido(pedido);
			salvarRegistro();
			
		}
	}
		
	/**
	 * Método chamado ao adicinar uma tabela de preço no pedido
	 * 
	 * @param tabelaPreco
	 */
	public void setarTabelaPreco(TabelaPreco tabelaPreco) {
		// Reprices every item from the chosen price table. Totals are not recomputed here.
		pedido.setTabelaPreco(tabelaPreco);
		
		for (ItemPedido produto : pedido.getProdutos()) {
			produto.setValorItem(TabelaPrecoHelper.calcularValorProduto(produto.getProduto(), tabelaPreco));
		}
	}
	
	/**
	 * Clears the price table and returns each item to its product's commercial unit price, rounded
	 * to 2 places.
	 */
	public void removerTabelaPreco() {
		pedido.setTabelaPreco(null);
		
		for (ItemPedido produto : pedido.getProdutos()) {
			produto.setValorItem(MoneyHelper.arredondarDuasCasas(produto.getProduto().getValorUnitarioComercial()));
		}
	}
	
	/**
	 * Método para substituição na inclusão de novo item pedido
	 * 
	 * @param produto
	 * @param quantidade
	 * @param desconto
	 * @return itempedido
	 */
	public ItemPedido newItemPedido(Produto produto, BigDecimal quantidade, BigDecimal desconto) {
		// Builds an item for the current pedido but does not add it to the product list. The term
		// price falls back to the commercial unit price when the product has none.
		ItemPedido item = new ItemPedido();
		item.setProduto(produto);
		item.setDescricaoProduto(produto.getDescricao());
		item.setValorDesconto(desconto);
		item.setQuantidade(quantidade);
		item.setPedido(getPedido());
		item.setValorItem(produto.getValorUnitarioComercial());
		item.setValorPrazo(produto.getValorAPrazo() != null ? produto.getValorAPrazo() : produto.getValorUnitarioComercial());
		item.setMarca(produto.getMarca());
		
		// The position is set from the current item count, so the caller should add the item
		// before creating the next one.
		arrumarPosicao(item, getPedido().getProdutos().size());
		return item;
	}

	/**
	 * E-mails the pedidos only when they all belong to the first pedido's client. A random address
	 * of that client is preselected, and the user must choose at least one address.
	 */
	public void validarEnvioEmail(List<Pedido> pedidos) {
		String email = "";
		for (Pedido pedido : pedidos) {
			if (!pedido.getCliente().equals(pedidos.get(0).getCliente())) {
				NotifierHelper.notifyWarn("Atenção!", "Pedidos devem ser do mesmo cliente");
				return;
			}
		}
		email = EmailHelper.getEmailDestinatarioAleatorio(pedidos.get(0).getCliente());
		List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(pedidos.get(0).getCliente(), email);
		
		if (listaEmailsSelecionados == null || listaEmailsSelecionados.isEmpty()) {
			NotifierHelper.notifyWarn("Atenção!", "Nenhum e-mail foi selecionado!");
			return;
		}
		
		EmailHelper.TituloEmail tituloEmail = EmailHelper.TituloEmail.TITULO_PEDIDO_COMPRA;
		
		enviarEmail(pedidos, tituloEmail.getTitulo(), null, listaEmailsSelecionados);
	}
	
	/**
	 * Exports one report file per pedido on the calling thread, then sends them in a background
	 * job. The title defaults to "Pedido" and the body to an empty string.
	 */
	public void enviarEmail(List<Pedido> listPedidosSelecionados, String tituloEmail, String descricaoEmail, List<String> listaDestinatarios) {
		final List<File> file = Lists.newArrayList();
		final Preferencia preferencia = new PreferenciaService().findPreferencia(EmpresaHelper.getEmpresaLogada());

		String titulo = tituloEmail != null ? tituloEmail : "Pedido";
		String descricao = descricaoEmail != null ? descricaoEmail : "";
		
		for (Pedido pedido : listPedidosSelecionados) {
			// resetarValores runs after each export, while a new command is still created for
			// every pedido.
			ShowPedidoCommand command = new ShowPedidoCommand(pedido);				
			file.add(command.exportarRelatorioParaArquivo());
			command.resetarValores();
		}
		
		// The send runs as an Eclipse Job. Each known failure is logged and returned as an
		// exception status built by MessageHelper.
		Job job = new Job("Enviando email...") {
			// When the job is cancelled, canceling throws OperationCanceledException.
			@Override
			protected void canceling() {
				throw new OperationCanceledException("Operação cancelada");
			}
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Processando dados...", -1);
				String msgError = "Não foi possível enviar o email!\nMotivo: ";
				
				try {
					//Usa o class loader desta classe na thread do job
					Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
					
					//Envia e-mail
					EmailHelper.enviarEmailPedido(EmpresaHelper.getEmpresaLogada().getNomeFantasia(), preferencia, file, titulo, descricao, listaDestinatarios);
				} catch (MessagingException e1) {
					log.error(msgError + "Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e1);
					return MessageHelper.createExceptionStatus(msgError + "Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e1);
				} catch (PreferenciasInvalidasException e1) {
					log.error(msgError + "As preferências do e-mail são inválidas. Certifique-as", e1);
					return MessageHelper.createExceptionStatus(msgError + "As preferências do e-mail são inválidas.", e1);
				} catch (NullDestinatarioException e1) {
					log.error(msgError + "O destinatário não foi informado!", e1);
					return MessageHelper.createExceptionStatus(msgError + "O destinatário não foi informado!", e1);
				} catch (OperationCanceledException e) {
					log.error(msgError + "Erro ao cancelar operação", e);
					return MessageHelper.createExceptionStatus(msgError + "Erro ao cancelar operação", e);
				} catch (GeneralSecurityException e) {
					log.error(msgError + "Falha na segurança do envio do e-mail", e);
					return MessageHelper.createExceptionStatus(msgError + "Falha na segurança do envio do e-mail", e);					
				}
				
				return Status.OK_STATUS;
			}
		};
		// The listener runs off the UI thread, so the success notice goes through
		// Display.asyncExec. Only the OK status returned by run produces it.
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
			    if (event.getResult().equals(Status.OK_STATUS)) {
				 Display.getDefault().asyncExec(() -> NotifierHelper.notifySuccess("E-mail enviado com sucesso!", "O e-mail com o pedido foi enviado com sucesso para os destinatários."));
			    }
			}
		});
		// A user job is shown to the user with its progress.
		job.setUser(true);
		job.schedule();
	}
	
	/**
	 * Sends the pedido automatically after it is first saved. The client's addresses are always
	 * gathered, but mail goes out only when the company preference asks for automatic sending.
	 */
	public void enviarEmail() {
		if (!sendEmail)
			return;
		
		List<String> listaEmails = getListaEmail(getPedido());
		if (listaEmails == null || listaEmails.isEmpty()) {
			return;
		}
		
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isEnviarEmailPedidoAutomaticamente()) {
			enviarEmail(Lists.newArrayList(getPedido()), null, null, listaEmails);
		}
	}

	/**
	 * Checks stock, reserved stock and minimum stock for each item. The quantity tested is what
	 * the current pedido already holds of that product plus the item's own quantity. Any exception
	 * is logged and the method still returns true.
	 */
	public boolean verificarEstoqueProdutos(List<ItemPedido> listaPedidos) {
		try {
			for (ItemPedido produtoPedido : listaPedidos) {
				validar(produtoPedido);
				
				// Example: the pedido already holds 3 of a product and the item adds 2, so each
				// stock check is asked about 5.
				BigDecimal qtd = getQuantidadeProdutoVenda(produtoPedido.getProduto(), produtoPedido.getKitProduto());
				
				if (!ValidatorHelper.validarEstoqueProduto(produtoPedido.getProduto(), qtd.add(produtoPedido.getQuantidade()))){
					return false;
				}

				if (!ValidatorHelper.validarEstoqueReservadoProduto(produtoPedido.getProduto(), qtd.add(produtoPedido.getQuantidade()))){
					return false;
				}
				
				if (!ValidatorHelper.validarEstoqueMinimo(produtoPedido.getProduto(), qtd.add(produtoPedido.getQuantidade()))){
					return false;
				}							
			}	
			
		} catch (Exception e) {
			log.error(e);
		}
		
		return true;
	}
	
	/**
	 * Copies the header fields of a pedido into a new one with no number. The group falls back to
	 * the preference's default group. Status and totals are not copied.
	 */
	public Pedido duplicarPedido(Pedido pedido) {
		Pedido pedidoDuplicado = new Pedido();
		
		pedidoDuplicado.setEmpresa(pedido.getEmpresa());
		pedidoDuplicado.setNumeroPedido(null);
		pedidoDuplicado.setVendedorFuncionario(pedido.getVendedorFuncionario());
		pedidoDuplicado.setGrupo(pedido.getGrupo() != null ? pedido.getGrupo() : PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoReceitaDespesaPedido());
		pedidoDuplicado.setDataVencimento(pedido.getDataVencimento());
		pedidoDuplicado.setCliente(pedido.getCliente());
		pedidoDuplicado.setContato(pedido.getContato());
		pedidoDuplicado.setCpf(pedido.getCpf());
		pedidoDuplicado.setDescricaoFormaPagamento(pedido.getDescricaoFormaPagamento());
		pedidoDuplicado.setDescricaoPrazoEntrega(pedido.getDescricaoPrazoEntrega());
		pedidoDuplicado.setFormaPagamento(pedido.getFormaPagamento());
		pedidoDuplicado.setHistoricoNegociacao(pedido.getHistoricoNegociacao());
		pedidoDuplicado.setNatureza(pedido.getNatureza());
		pedidoDuplicado.setNome(pedido.getNome());
		pedidoDuplicado.setNomeResponsavel(pedido.getNomeResponsavel());
		pedidoDuplicado.setObservacao(pedido.getObservacao());
		pedidoDuplicado.setPrazoEntrega(pedido.getPrazoEntrega());
		pedidoDuplicado.setTelefone(pedido.getTelefone());				
		pedidoDuplicado.setValorFrete(pedido.getValorFrete());
		pedidoDuplicado.setValorServicoAdicional(pedido.getValorServicoAdicional());
		pedidoDuplicado.setValidade(pedido.getValidade());
		pedidoDuplicado.setImpostos(pedido.isImpostos());
		pedidoDuplicado.setFormaPagamento(pedido.getFormaPagamento());
		pedidoDuplicado.setEnderecoCliente(pedido.getEnderecoCliente());
		if (pedido.getTransportador_2() != null) {
			pedidoDuplicado.setTransportador(pedido.getTransportador_2());
		}		

		// Items are cloned, unlinked from any document and attached to the copy, so all of them
		// are pending on the duplicate. A clone failure shows an error and returns null.
		for (ItemPedido item : pedido.getProdutos()) {
			try {
				ItemPedido itemNovo = item.clone();
				itemNovo.setFaturaItem(null);
				itemNovo.setPedido(pedidoDuplicado);
				pedidoDuplicado.getProdutos().add(itemNovo);
			} catch (CloneNotSupportedException e) {
				log.error("Erro ao clonar o itempedido", e);
				MessageHelper.openError("Ocorreu um erro ao copiar o Item do Pedido.");
				return null;
			}
		}

		pedidoDuplicado.setTabelaPreco(pedido.getTabelaPreco());
		
		return pedidoDuplicado;
	}
	
	/**
	 * Método utilizado para gerar NFC-e por pedido
	 * 
	 * @param listaPedido
	 * @return NotaFiscalConsumidor gerado pelos pedidos
	 * @throws Exception 
	 * @throws ValidationException 
	 * @throws ParametrosImpostosNFSeException 
	 */
	public NotaFiscalConsumidor novaNotaFiscalConsumidorByPedido(List<Pedido> listaPedido, NotaFiscalConsumidor notaConsumidor) throws ParametrosImpostosNFSeException, ValidationException, Exception { 
		// With several pedidos, only pedidos that still have pending items are billed, and all of
		// their pending items go in. Payment forms are transferred pedido by pedido. The address
		// of the last pedido processed wins.
		if (listaPedido.size() != 1) {
			for(Pedido pedido : listaPedido) {
				List<ItemPedido> pendentes = getProdutosPedidoPendenteFaturado(pedido);
				if (pendentes.isEmpty()) {
					continue;
				}
				faturarItensNotaFiscalConsumidor(pendentes, notaConsumidor);
				FormaPagamentoViewModel.transfereFormaPagamentoDocumento(pedido.getFormasPagamento(), notaConsumidor);
				if (pedido.getEnderecoCliente() != null) {
					notaConsumidor.setEnderecoCliente(pedido.getEnderecoCliente());
				}
				if (pedido.getEnderecoCliente() == null && pedido.getCliente() != null) {
					notaConsumidor.setEnderecoCliente(pedido.getCliente().getEnderecoPrincipal());
				}
				// Freight is added into the valorFrete field and written to the note after the
				// items. This replaces the single-pedido freight that
				// faturarItensNotaFiscalConsumidor sets. Example: freight 10 and 5 give 15.
				if (pedido.getValorFrete() != null && pedido.getValorFrete().compareTo(BigDecimal.ZERO) > 0) {
					valorFrete = valorFrete.add(pedido.getValorFrete());
					notaConsumidor.setValorFrete(valorFrete);
				}				
			} 
		} else {
			// With one pedido, payment forms, address and freight are set before the user picks
			// items. Closing the dialog returns null, and those settings stay on the note object.
			FaturarItensDialog fosd = new FaturarItensDialog(listaPedido.get(0), FaturarItensDialog.TipoDocumentoFaturamentoEnum.PEDIDO, NFCE);
			FormaPagamentoViewModel.transfereFormaPagamentoDocumento(listaPedido.get(0).getFormasPagamento(), notaConsumidor);
			if (listaPedido.get(0).getEnderecoCliente() != null) {
				notaConsumidor.setEnderecoCliente(listaPedido.get(0).getEnderecoCliente());
			} else {
				if (listaPedido.get(0).getCliente() != null && listaPedido.get(0).getCliente().getEnderecoPrincipal() != null) {
					notaConsumidor.setEnderecoCliente(listaPedido.get(0).getCliente().getEnderecoPrincipal());
				}
			}
			
			if (listaPedido.get(0).getValorFrete() != null && listaPedido.get(0).getValorFrete().compareTo(BigDecimal.ZERO) > 0) {
				valorFrete = listaPedido.get(0).getValorFrete();
			}			
			
			if (fosd.open() != Window.OK) {
				return null;
			} else {
				List<ItemPedido> itensSelecionados = fosd.getItensSelecionadosPedido();
				faturarItensNotaFiscalConsumidor(itensSelecionados, notaConsumidor);
			}
			
		} 
		// Warns when freight was carried over and sets the valorFrete field back to zero.
		notificaPedidoComFrete();
		return notaConsumidor;
	}
	
	/**
	 * Método utilizado para gerar CF-e SAT por pedido
	 * 
	 * @param listaPedido
	 * @return CupomFiscal gerado pelos pedidos
	 */
	public CupomFiscal novoCupomFiscalByPedido(List<Pedido> listaPedido, CupomFiscal cupomFiscal) {
		// Follows the same steps as the NFC-e version, but for a CF-e SAT. faturarItensCupomFiscal
		// may return null, and in the single-pedido case that null is returned.
		if (listaPedido.size() != 1) {
			for(Pedido pedido : listaPedido) {
				List<ItemPedido> pendentes = getProdutosPedidoPendenteFaturado(pedido);
				if (pendentes.isEmpty()) {
					continue;
				}
				faturarItensCupomFiscal(pendentes, cupomFiscal);
				FormaPagamentoViewModel.transfereFormaPagamentoDocumento(pedido.getFormasPagamento(), cupomFiscal);
				if (pedido.getEnderecoCliente() != null) {
					cupomFiscal.setEnderecoCliente(pedido.getEnderecoCliente());
				}
				if (pedido.getEnderecoCliente() == null && pedido.getCliente() != null) {
					cupomFiscal.setEnderecoCliente(pedido.getCliente().getEnderecoPrincipal());
				}
				if (pedido.getValorFrete() != null && pedido.getValorFrete().compareTo(BigDecimal.ZERO) > 0) {
					valorFrete = valorFrete.add(pedido.getValorFrete());
					cupomFiscal.setValorFrete(valorFrete);
				}				
			} 
		} else {
			FaturarItensDialog fosd = new FaturarItensDialog(listaPedido.get(0), FaturarItensDialog.TipoDocumentoFaturamentoEnum.PEDIDO, CFE);
			FormaPagamentoViewModel.transfereFormaPagamentoDocumento(listaPedido.get(0).getFormasPagamento(), cupomFiscal);
			if (listaPedido.get(0).getEnderecoCliente() != null) {
				cupomFiscal.setEnderecoCliente(listaPedido.get(0).getEnderecoCliente());
			} else {
				if (listaPedido.get(0).getCliente() != null) {
					cupomFiscal.setEnderecoCliente(listaPedido.get(0).getCliente().getEnderecoPrincipal());
				}
			}
			
			if (listaPedido.get(0).getValorFrete() != null && listaPedido.get(0).getValorFrete().compareTo(BigDecimal.ZERO) > 0) {
				valorFrete = listaPedido.get(0).getValorFrete();
			}					
			
			if (fosd.open() != Window.OK) {
				return null;
			} else {
				List<ItemPedido> itensSelecionados = fosd.getItensSelecionadosPedido();
				cupomFiscal = faturarItensCupomFiscal(itensSelecionados, cupomFiscal);
			}
			
		}
		notificaPedidoComFrete();
		return cupomFiscal;
	}	
	
	/**
	 * Método utilizado para gerar auxiliarVenda por pedido
	 * 
	 * @param listaPedido
	 * @return auxiliarVenda gerado pelos pedidos
	 */
	public AuxiliarVenda novoAuxiliarVendaByPedido(List<Pedido> listaPedido) {
		// Unlike the fiscal versions, the multi-pedido branch passes every item of each pedido to
		// faturarItensAuxiliarVenda, not only the pending ones.
		AuxiliarVenda auxiliarVenda = new AuxiliarVendaViewModel().novoAuxiliarVenda();
		
		if (listaPedido.size() != 1) {
			for(Pedido pedido : listaPedido) {
				faturarItensAuxiliarVenda(pedido.getProdutosPedido(), auxiliarVenda);
				FormaPagamentoViewModel.transfereFormaPagamentoDocumento(pedido.getFormasPagamento(), auxiliarVenda);
				if (pedido.getValorFrete() != null && pedido.getValorFrete().compareTo(BigDecimal.ZERO) > 0) {
					valorFrete = valorFrete.add(pedido.getValorFrete());
					auxiliarVenda.setValorTaxaEntrega(valorFrete);
				}				
			} 
		} else {
			FaturarItensDialog fosd = new FaturarItensDialog(listaPedido.get(0), FaturarItensDialog.TipoDocumentoFaturamentoEnum.PEDIDO, AUXVENDA);
			FormaPagamentoViewModel.transfereFormaPagamentoDocumento(listaPedido.get(0).getFormasPagamento(), auxiliarVenda);
			if (listaPedido.get(0).getValorFrete() != null && listaPedido.get(0).getValorFrete().compareTo(BigDecimal.ZERO) > 0) {
				valorFrete = listaPedido.get(0).getValorFrete();
			}
			
			if (fosd.open() != Window.OK) {
				return null; 
			} else {
				List<ItemPedido> itensSelecionados = fosd.getItensSelecionadosPedido();
				faturarItensAuxiliarVenda(itensSelecionados, auxiliarVenda);
			}
			
		}
		
		notificaPedidoComFrete();
		// The auxiliary takes its log from the first pedido.
		auxiliarVenda.setLog(listaPedido.get(0).getLog());
		return auxiliarVenda;
	}	

	/**
	 * Método para adicionar os produtos origem(pedidos) na lista de produtos da CF-e SAT
	 * 
	 * @param produtosPedido
	 * @param cupomFiscalSAT
	 * @return cupomFiscalSAT
	 * 
	 */	
	public CupomFiscal faturarItensCupomFiscal(List<ItemPedido> produtosPedido, CupomFiscal cupomFiscalSAT) {
		// Header data comes from the first item's pedido, so all items are expected to share one
		// pedido or one client. The interest of that pedido is added to the cupom's existing other
		// expenses.
		cupomFiscalSAT.setVendedor(produtosPedido.get(0).getPedido().getVendedorFuncionario());
		cupomFiscalSAT.setDestinatario(produtosPedido.get(0).getPedido().getCliente());
		if (produtosPedido.get(0).getPedido().getEnderecoCliente() != null) {
			cupomFiscalSAT.setEnderecoCliente(produtosPedido.get(0).getPedido().getEnderecoCliente());
		}
		cupomFiscalSAT.setNomeDestinatario(produtosPedido.get(0).getPedido().getNome());
		cupomFiscalSAT.setCpfDestinatario(produtosPedido.get(0).getPedido().getCpf());
		cupomFiscalSAT.setValorTotalCupom(produtosPedido.get(0).getValorTotal());
		cupomFiscalSAT.setValorOutrasDespesas(cupomFiscalSAT.getValorOutrasDespesas().add(produtosPedido.get(0).getPedido().getJuros()));
		cupomFiscalSAT.setValorFrete(produtosPedido.get(0).getPedido().getValorFrete());
		List<Produto> np = new ProdutoService().findAllNaoParametrizado();		
		
		for (ItemPedido itemPedido : produtosPedido) {
			try {
				// Any product without tax parameters stops the cupom with an error and returns
				// null. There is no exception for general taxation here.
				if (np.contains(itemPedido.getProduto())) {
					MessageHelper.openErrorStatus("O produto [" + itemPedido.getProduto().getCodigoDescricao() + "] não pode ser vendido", "O produto ou seu NCM não possui parametrização. Verifique");
					return null;
				}
				
				ItemCupomFiscal cupomFiscalItem = new ItemCupomFiscal();
				cupomFiscalItem.setProduto(itemPedido.getProduto());
				cupomFiscalItem.setQuantidade(itemPedido.getQuantidade());
				if (itemPedido.getValorDescontoPrazo() != null) {
					cupomFiscalItem.setValorDescontoPrazo(itemPedido.getValorDescontoPrazo());
				}
				cupomFiscalItem.setValorUnitario(itemPedido.getPedido().isVendaAPrazo() ? itemPedido.getValorPrazo() : itemPedido.getValorItem());
				cupomFiscalItem.setValorDesconto(itemPedido.getDesconto());
				cupomFiscalItem.setValorOutros(itemPedido.getJuros());
				cupomFiscalItem.setValorFrete(itemPedido.getPedido().getValorFrete());
				cupomFiscalItem.setDescricaoProduto(itemPedido.getDescricaoProduto() == null ? itemPedido.getProduto().getDescricao() : itemPedido.getDescricaoProduto());
				// The item total here is quantity times unit value, without freight. Example: 2
				// × 10.00 gives 20.00.
				cupomFiscalItem.setValorTotal(MoneyHelper.multiplicar(itemPedido.getQuantidade(), itemPedido.getValorItem()));
									
				// Taxes are looked up as a sale to the final consumer, using the preference's
				// default NFC CFOP rather than the pedido's CFOP.
				AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(itemPedido.getProduto(), new Date(), PreferenciaHelper.getPreferenciaEmpresaLogada().getCfopPadraoNfc());
				cupomFiscalItem.setAliquotaIcms(trib.aliquotaIcms());
				cupomFiscalItem.setAliquotaPis(trib.aliquotaPis());
				cupomFiscalItem.setAliquotaCofins(trib.aliquotaCofins());			
				cupomFiscalItem.setCstIcms(trib.getCstIcms());
				cupomFiscalItem.setCstPisCofins(trib.getCstPisCofins());
				cupomFiscalItem.setCfop(trib.getCfop());
				cupomFiscalItem.setTipoItem(trib.getTipoItem());
				cupomFiscalItem.setPosicaoItem(cupomFiscalSAT.getItensCupomFiscal().size() + 1);
				cupomFiscalItem.setCupomFiscal(cupomFiscalSAT);				
				
				cupomFiscalSAT.getItensCupomFiscal().add(cupomFiscalItem);
				
				// Each item gets its own VendasOrigem tied to the cupom and the pedido, which
				// removes the item from the pending list.
				VendasOrigem faturaItem = new VendasOrigem();
				faturaItem.setCupomFiscalSAT(cupomFiscalSAT); //CF-e SAT
				faturaItem.setPedido(itemPedido.getPedido()); //Pedido
				itemPedido.setFaturaItem(faturaItem);
				
				if (cupomFiscalSAT.getOrigemVenda() == null) {
					cupomFiscalSAT.setOrigemVenda(new ArrayList<VendasOrigem>());
				}
				cupomFiscalSAT.getOrigemVenda().add(faturaItem);
			} catch (Exception e) {
				log.error("Erro ao adicionar os produtos no SAT: " + e.getMessage(), e);
				MessageHelper.openError("Ocorreu um erro", e.getMessage());
				return null;
			}
		}
		
		return cupomFiscalSAT;
	}
	
	/**
	 * Método para adicionar os produtos origem(pedidos) na lista de produtos da auxiliar
	 * 
	 * @param itensSelecionados
	 * @param auxiliarVenda
	 * @return auxiliarVenda
	 * 
	 */	
	public AuxiliarVenda faturarItensAuxiliarVenda(List<ItemPedido> itensSelecionados, AuxiliarVenda auxiliarVenda) {
		
		// Header fields are written again on every item, so the auxiliary ends with the data of
		// the last item's pedido. The total is the pedido's term total for term sales and its cash
		// total otherwise.
		for (ItemPedido itemPedido : itensSelecionados) {
			try {
				ProdutoAuxiliarVenda produtoAux = new ProdutoAuxiliarVenda();
				auxiliarVenda.setVendedor(itemPedido.getPedido().getVendedorFuncionario());
				auxiliarVenda.setClienteFornecedor(itemPedido.getPedido().getCliente());
				if (itemPedido.getPedido().getEnderecoCliente() != null) {
					auxiliarVenda.setEnderecoCliente(itemPedido.getPedido().getEnderecoCliente());
				}
				auxiliarVenda.setNomeCliente(itemPedido.getPedido().getNome());
				auxiliarVenda.setCpfCliente(itemPedido.getPedido().getCpf());
				auxiliarVenda.setValorRecebido(itemPedido.getPedido().getValorRecebido());
				auxiliarVenda.setValor(itemPedido.getPedido().isVendaAPrazo() ? itemPedido.getPedido().getValorTotalAPrazo() : itemPedido.getPedido().getValorTotal());
				auxiliarVenda.setJuros(itemPedido.getJuros());
				auxiliarVenda.setValorTaxaEntrega(itemPedido.getPedido().getValorFrete());
				
				produtoAux.setAuxiliarVenda(auxiliarVenda);
				produtoAux.setProduto(itemPedido.getProduto());
				produtoAux.setQuantidade(itemPedido.getQuantidade());
				produtoAux.setValor(itemPedido.getPedido().isVendaAPrazo() ? itemPedido.getValorPrazo() : itemPedido.getValorItem());
				produtoAux.setValorPrazo(itemPedido.getProduto().getValorAPrazo());
				produtoAux.setJuros(itemPedido.getJuros());
				produtoAux.setDesconto(itemPedido.getDesconto());	
				if (itemPedido.getValorDescontoPrazo() != null) {
					produtoAux.setValorDescontoPrazo(itemPedido.getValorDescontoPrazo());
				}
				produtoAux.setJuros(itemPedido.getJuros());
				produtoAux.setAcrescimo(itemPedido.getAcrescimo());
				produtoAux.setDescricaoProduto(itemPedido.getDescricaoProduto() == null ? itemPedido.getProduto().getDescricao() : itemPedido.getDescricaoProduto());
				// The line total is cash price times quantity, rounded to 2 places, even for term
				// sales. Example: 3 × 4.99 gives 14.97.
				BigDecimal valorTotal = MoneyHelper.multiplicar(itemPedido.getValorItem(), itemPedido.getQuantidade());				
				produtoAux.setValorTotal(MoneyHelper.arredondarDuasCasas(valorTotal));
				produtoAux.setPosicaoItem(itemPedido.getPosicaoItem());

				auxiliarVenda.getProdutos().add(produtoAux);				
				
				//ínicio do vínculo entre OrigemVenda e pedido
				VendasOrigem faturaItem = new VendasOrigem();
				faturaItem.setAuxiliarVenda(auxiliarVenda);
				faturaItem.setPedido(itemPedido.getPedido()); //Pedido
				itemPedido.setFaturaItem(faturaItem);
				
				if (auxiliarVenda.getOrigemVenda() == null) {
					auxiliarVenda.setOrigemVenda(new ArrayList<VendasOrigem>());
				}
				auxiliarVenda.getOrigemVenda().add(faturaItem);
			} catch (Exception e1) {
				log.error("Erro ao adicionar produto no auxiliar :" + e1.getMessage());		
				}
		}
		
		return auxiliarVenda;
	}	
	
	/**
	 * Pending means not linked to any document. An empty result is what the finalizar methods use
	 * to mark a pedido concluded.
	 */
	public List<ItemPedido> getProdutosPedidoPendenteFaturado(Pedido pedido){
		List<ItemPedido> itensPendente = Lists.newArrayList();
		
		for(ItemPedido produtos : pedido.getProdutosPedido()){
			if(produtos.getFaturaItem() == null){
				itensPendente.add(produtos);
			}
		}
		
		return itensPendente;
	}
	
	/*
	 * Adiciona os itens dos pedidos na NFC-e e vincula cada item à origem da venda.
	 * Em caso de erro, desfaz os vínculos ainda não salvos e relança a exceção.
	 */
	public NotaFiscalConsumidor faturarItensNotaFiscalConsumidor(List<ItemPedido> itensSelecionados, NotaFiscalConsumidor nfc) throws Exception {
		// A separate NotaFiscalConsumidorViewModel is pointed at the given note, so its
		// adicionarItemNota adds items to that note. The list must not be empty, because totals,
		// interest and header data are read from its first item.
		NotaFiscalConsumidorViewModel notaFiscalConsumidorViewModel = new NotaFiscalConsumidorViewModel();
		notaFiscalConsumidorViewModel.setNotaFiscalConsumidor(nfc);
		nfc.setValorTotal(itensSelecionados.get(0).getValorTotal());
		nfc.setValorTotalNota(itensSelecionados.get(0).getValorTotal());
		nfc.setValorTotalJuros(itensSelecionados.get(0).getJuros());
		nfc.setValorOutrasDespesas(itensSelecionados.get(0).getJuros());
		for (ItemPedido itemPedido : itensSelecionados) {
			try {
				// Each item is added with its cash or term price, chosen by whether the pedido is
				// a term sale, along with its discount and kit product.
				ItemNotaFiscalConsumidor itemNota = notaFiscalConsumidorViewModel.adicionarItemNota(itemPedido.getProduto(), itemPedido.getQuantidade(), itemPedido.getDesconto(), itemPedido.getPedido().isVendaAPrazo() ? itemPedido.getValorPrazo() : itemPedido.getValorItem(), itemPedido.getKitProduto());
				itemNota.setDescricaoProduto(itemPedido.getDescricaoProduto());
				itemNota.setValorFrete(itemPedido.getPedido().getValorFrete());
				itemNota.setValorJuros(itemPedido.getJuros());
				itemNota.setValorOutros(itemPedido.getAcrescimo());
				
				if (itemPedido.getValorDescontoPrazo() != null) {
					itemNota.setValorDescontoPrazo(itemPedido.getValorDescontoPrazo());
				}
				
				//ínicio do vínculo entre OrigemVenda e pedido
				VendasOrigem faturaItem = new VendasOrigem();
				faturaItem.setNotaFiscalConsumidor(nfc); //Nota Fiscal
				faturaItem.setPedido(itemPedido.getPedido()); //Pedido
				itemPedido.setFaturaItem(faturaItem);
				
				if (nfc.getOrigemVenda() == null) {
					nfc.setOrigemVenda(new ArrayList<VendasOrigem>());
				}
				nfc.getOrigemVenda().add(faturaItem);
			} catch (Exception e) {
				nfc.setOrigemVenda(null);
				resetFaturaItemNaoSalva(itemPedido.getPedido());
				throw e;
			}
		}
		
		// A client on the pedido becomes the destinatário. Without a client, only the pedido's
		// name is copied.
		if (itensSelecionados.get(0).getPedido().getCliente() != null) {
			nfc.setDestinatario(itensSelecionados.get(0).getPedido().getCliente());
		} else {
			nfc.setNomeDestinatario(itensSelecionados.get(0).getPedido().getNome());		
		}
		if (itensSelecionados.get(0).getPedido().getEnderecoCliente() != null) {
			nfc.setEnderecoCliente(itensSelecionados.get(0).getPedido().getEnderecoCliente());
		}
		nfc.setTabelaPreco(itensSelecionados.get(0).getPedido().getTabelaPreco());
		nfc.setVendedorFuncionario(itensSelecionados.get(0).getPedido().getVendedorFuncionario());
		nfc.setValorFrete(itensSelecionados.get(0).getPedido().getValorFrete());
		
		return nfc;
	}
	
	/**
	 * Método utilizado para verificar se o item de um pedido pode ser apagado.
	 * @param itemPedido
	 * @return true se o itemPedido pode ser apagado
	 */
	public boolean getLiberadoAlterarRemoverItem(ItemPedido itemPedido){
		// An item can change only when it is not null, has no document link and the pedido is
		// neither concluded nor cancelled.
		if (itemPedido == null)
			return false;
		
		if (itemPedido.getFaturaItem() == null && getOrdemLiberadaEdicao()){
			return true;
		}
		return false;
	}

	/**
	 * True for any status except CONCLUIDO and CANCELADO. The status must not be null.
	 */
	public boolean getOrdemLiberadaEdicao() {
		if (!getPedido().getStatusPedido().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO) && !getPedido().getStatusPedido().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CANCELADO)){
			return true;
		}
		return false;
	}
	
	/*
	 * Necessário utilizar esta verificação pois, o usuário pode abrir os pedidos em telas distintas, necessário então atualizar a informação
	 * dos pedidos e verificar se o mesmo já foi fechado, se o mesmo para a rotina atual e notifica para alertar o usuário.
	 */
	public boolean validarPedidosParaEmissao(List<Pedido> pedidos){
		for (Pedido pedido : pedidos) { 
			Pedido pedidodb = find(pedido.getId());
			if(pedidodb.getIsFechado()){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Reopens the pedidos behind a cancelled document. Each origin entry clears the item of its
	 * own pedido that is linked to that origin.
	 */
	public void cancelarFaturaItem(List<VendasOrigem> faturasItem, IDocFiscal documentoFiscal) {
		// itemPedidoByFaturaItem keeps the last item found, so with a single pedido its status is
		// recomputed from the items still linked. With two or more pedidos, all of them are set to
		// ABERTO and saved, whatever other links they keep.
		List<Pedido> pedidosReabrir = Lists.newArrayList();
		ItemPedido itemPedidoByFaturaItem = null; 
		int i = 0;
		
		for (VendasOrigem vendasOrigem : faturasItem) {
			for (ItemPedido itemPedido : vendasOrigem.getPedido().getProdutos()) {
				if (vendasOrigem.equals(itemPedido.getFaturaItem())) {
					itemPedidoByFaturaItem = itemPedido;
					itemPedido.setFaturaItem(null);
				}
			}
			
			if(!pedidosReabrir.contains(vendasOrigem.getPedido())) {
				pedidosReabrir.add(vendasOrigem.getPedido());
			}
			
			i++;
		}
		
		// No cleared item means nothing is saved for the single-pedido case.
		if (pedidosReabrir.isEmpty() || pedidosReabrir.size() <= 1){
			
			if (itemPedidoByFaturaItem == null){
				return;
			}
			
			Pedido pedido = itemPedidoByFaturaItem.getPedido();
			atualizaStatusPedido(pedido, documentoFiscal.getOrigemVenda());
			saveOrUpdate(pedido);
		}else{			
			for (Pedido pedidoReabrir : pedidosReabrir) {
				log.info("Modificando status do pedido para: Aberto");
				pedidoReabrir.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
				pedidoReabrir.setSituacaoPedido(new SituacaoService().findStatusAberto(TipoArquivoEnum.PEDIDO));
				saveOrUpdate(pedidoReabrir);
			}
		}
	}
	
	/**
	 * Cancelled pedidos are left as they are. Otherwise the status follows the items still without
	 * a link: none gives CONCLUIDO, all give ABERTO, and some give PARCIAL_CONCLUIDO. Example: 3
	 * items with 1 unlinked gives partial.
	 */
	private void atualizaStatusPedido(Pedido pedido, List<VendasOrigem> vendasOridem) {
		if (pedido.getStatusPedido().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CANCELADO)) {
			return;
		}
		
		// Origin entries for the same pedido id are pointed at this instance, so a later save
		// works on the same object that holds the new status.
		for (VendasOrigem origemVenda : vendasOridem){
			if (origemVenda.getPedido() != null && origemVenda.getPedido().getId().equals(pedido.getId())) {
				origemVenda.setPedido(pedido);
			}
		}
		
		List<ItemPedido> itensNaoFaturado = Lists.newArrayList();
		for (ItemPedido itemPedido : pedido.getProdutos()) {
			if (itemPedido.getFaturaItem() == null) {
				itensNaoFaturado.add(itemPedido);
			}
		}
		
		if (itensNaoFaturado.isEmpty()) {
			log.info("Modificando status do pedido para: Concluído");
			pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO);
			pedido.setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
		} else if (itensNaoFaturado.size() == pedido.getProdutos().size()){
			log.info("Modificando status do pedido para: Aberto");
			pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
			pedido.setSituacaoPedido(new SituacaoService().findStatusAberto(TipoArquivoEnum.PEDIDO));
		} else if (itensNaoFaturado.size() < pedido.getProdutos().size()){
			log.info("Modificando status do pedido para: Concluído Parcialmente");
			pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.PARCIAL_CONCLUIDO);
			pedido.setSituacaoPedido(new SituacaoService().findStatusConcluidoParcialmente(TipoArquivoEnum.PEDIDO));
		}
	}

	/**
	 * Adds up the quantities of the current pedido's items whose product equals the given product.
	 * The kit clause also requires the same product, so it matches no extra items. An empty pedido
	 * gives 0.
	 */
	public BigDecimal getQuantidadeProdutoVenda(Produto produto, Produto kitProduto) {
		BigDecimal qtde = BigDecimal.ZERO;
		if (!pedido.getProdutosPedido().isEmpty()) { 
			for (ItemPedido item : pedido.getProdutosPedido()) {
				if (item.getProduto().equals(produto) || (item.getKitProduto() != null && item.getKitProduto().equals(kitProduto) && item.getProduto().equals(produto))) {
					qtde = qtde.add(item.getQuantidade());
				}
			}
			
			return qtde;
		}
		
		return qtde;
	}

	public BigDecimal getValorTroco() {
		return valorTroco;
	}

	public void setValorTroco(BigDecimal valorTroco) {
		this.valorTroco = valorTroco;
	}

	/**
	 * Removes a payment form from the current pedido and undoes its effects. Acréscimo and
	 * discount are subtracted, item interest is cleared, and the total and received amount are
	 * recomputed. Errors are shown as a notification and are not thrown.
	 */
	public void removerFormaPagamentoAtalho(FormaPagamentoPedido fp) {
		if (getPedido().getFormasPagamento().isEmpty()) {
			return;
		}
				
		if (fp != null) {
			try {
				// For customer credit and vouchers, the linked entities are refreshed through
				// EntityManagerHelper before the link to the outgoing credit movement is dropped.
				if (fp.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
					EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida().getCreditoCliente());
					EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida());
					fp.setMovimentacaoCreditoSaida(null);
				} else if (fp.getForma().equals(FormaPagamentoEnum.VALE)) {				
					EntityManagerHelper.refresh(fp.getVale());
					EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida());
					fp.setMovimentacaoCreditoSaida(null);
					fp.setVale(null);
				}

				
				getPedido().setAcrescimo(getPedido().getAcrescimo().subtract(fp.getAcrescimo()));
				BigDecimal desconto = getPedido().getDesconto().subtract(fp.getDesconto());
				getPedido().setDesconto(desconto);
				
				removerJurosFormaPagamento(fp.getAcrescimo());
				
				getPedido().getFormasPagamento().remove(fp);
				
				getPedido().setValorTotal(calcularValorVenda());			
				
				calcularTotalFinalizacaoPedido();
			} catch (Exception e1) {
				log.error("Erro ao remover forma de pagamento", e1);
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao remover a forma de pagamento", e1);			
			}
		}
	}
	
	/**
	 * The received amount becomes the sum of the remaining paid values. Example: 50 and 30 give
	 * 80.
	 */
	private void calcularTotalFinalizacaoPedido() {
		BigDecimal total = BigDecimal.ZERO;
		for (FormaPagamentoPedido forma : getPedido().getFormasPagamento()) {
			total = total.add(forma.getValorPago());
		}
		
		getPedido().setValorRecebido(total);
	}	
	
	public void removerJurosFormaPagamento(BigDecimal juros) {
		removerJurosFormaPagamento(juros, pedido);
	}
	
	/**
	 * A null or non-positive interest leaves the items alone. Any positive value sets the interest
	 * of every item to zero, whatever its size.
	 */
	public void removerJurosFormaPagamento(BigDecimal juros, Pedido pedido) {
		if (juros != null && juros.compareTo(BigDecimal.ZERO) > 0) {
			for (ItemPedido item : pedido.getProdutos()) {
				item.setJuros(BigDecimal.ZERO);
			}			
		}
	}
	
	/**
	 * Toggles pedidos. ABERTO becomes CONCLUIDO. FECHADO or CONCLUIDO becomes ABERTO with no
	 * document number and all item links cleared. Other statuses and a null status are skipped.
	 */
	public void abrirFecharPedidos(List<Pedido> pedidos) {
		for (Pedido pedido : pedidos) {
			if (pedido.getStatusPedido() == null) {				
				continue;
			}
			if (pedido.getStatusPedido().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO)) {
				pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO);
				pedido.setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
				new PedidoService().saveOrUpdate(pedido);
			} else if (pedido.getStatusPedido().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.FECHADO) || pedido.getStatusPedido().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO)){
				pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
				pedido.setSituacaoPedido(new SituacaoService().findStatusAberto(TipoArquivoEnum.PEDIDO));
				pedido.setNumeroDocumento(null);
				for (ItemPedido produto : pedido.getProdutosPedido()) {
					produto.setFaturaItem(null);
				}
				new PedidoService().saveOrUpdate(pedido);
			}
		}
	}
		
	/**
	 * Performs the same steps as salvarRegistro, but with no dialogs or catching, so any
	 * validation or save error reaches the caller.
	 */
	public IStatus salvarPedidoProVendas() throws Exception {
		pedido.setValorTotal(calcularValorVenda());			
		validar(pedido);
		pedido.setEmpresa(EmpresaHelper.getEmpresaLogada());						
		if (!validarCampos()) {
			return Status.CANCEL_STATUS;
		}
		sendEmail = pedido.getId() == null;
		saveOrUpdate();
		log.info("Pedido salvo com sucesso!");
				
		return Status.OK_STATUS;
	}
	
	/**
	 * Looks up the delivery fee for the pedido's address, or for the client's main address when
	 * the pedido has none. It tries neighbourhood and city first, then city alone, then the
	 * default fee, and uses the first match. With no match the freight is left unchanged.
	 */
	public void findTaxaEntrega() {
		Endereco endereco = pedido.getEnderecoCliente() != null ? pedido.getEnderecoCliente() : pedido.getCliente().getEnderecoPrincipal();
		TaxaEntregaService service = new TaxaEntregaService();
		
		List<TaxaEntrega> listTaxa = service.findTaxaByBairroCidade(endereco.getBairro(), endereco.getMunicipio());
		if (listTaxa.isEmpty()) {
			listTaxa = service.findTaxaByBairroCidade(null, endereco.getMunicipio());
		}
		
		TaxaEntrega taxa = null;
		if (!listTaxa.isEmpty()) {
			taxa = listTaxa.get(0);
		}
		
		if (taxa == null) {
			listTaxa = service.findTaxaEntregaPadrao();
			
			if (!listTaxa.isEmpty()) {
				taxa = listTaxa.get(0);
			}
		}
		
		// The warning appears only when the preference asks for fee validation.
		if (taxa == null && PreferenciaHelper.getPreferenciaEmpresaLogada().isValidarTaxaEntrega()) {
			NotifierHelper.notifyWarn("Taxa de entrega", "Não há taxa de entrega padrão cadastrada!");
			return;
		}
		
		if (taxa != null) {
			pedido.setValorFrete(taxa.getValor());	
		}		
	}
	
	/**
	 * Recomputes each non-cancelled pedido's status from all documents linked to its number.
	 * numeroNotas starts as the total document count and loses the documents that are ignored.
	 * Each remaining document is counted as authorized, other or without status, and counted
	 * values are summed.
	 */
	public void atualizarStatus(List<Pedido> pedidosLista) {
		for (Pedido pedido : pedidosLista) {
			if (pedido.getStatusPedido().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CANCELADO)) {
				continue;
			}
			List<NotaFiscal> nfeVinculadas = new PedidoService().findNfeVinculadas(pedido.getNumeroPedido());
			List<NotaFiscalConsumidor> nfcVinculadas = new PedidoService().findNfceVinculadas(pedido.getNumeroPedido());
			List<CupomFiscal> cfeVinculados = new PedidoService().findCfeVinculadas(pedido.getNumeroPedido());
			List<AuxiliarVenda> pdvVinculados = new PedidoService().findPdvVinculadas(pedido.getNumeroPedido());
			
			int numeroNotas  = nfeVinculadas.size() + nfcVinculadas.size() + cfeVinculados.size() + pdvVinculados.size();
			int notasAutorizadas = 0, notasOutras = 0, notasSemStatus = 0;
			
			BigDecimal valorNotas = BigDecimal.ZERO;
			
			// A cancelled auxiliary is dropped from the count. Any other auxiliary is counted in
			// notasAutorizadas with its product value.
			for (AuxiliarVenda nota : pdvVinculados) {
				if (nota.getCancelada()) {
					numeroNotas--;
					continue;
				}
				
				notasAutorizadas++;
				valorNotas = valorNotas.add(nota.getValorProdutos());
			}
			
			for (CupomFiscal nota : cfeVinculados) {
				
				// A cupom without a return code stays in numeroNotas and is counted in
				// notasSemStatus. Code "06000" is counted in notasAutorizadas, "07000" drops the
				// cupom, and any other code is counted in notasOutras with its value.
				if (nota.getCodigoRetornoSat() == null) {
					NotifierHelper.notifyWarn("Nota gerada", "O cupom fiscal SAT nº-" + nota.getNumero() + " está sem status, verifique!");
					notasSemStatus++;
					continue;
				}

				if (nota.getCodigoRetornoSat().equals("06000")) {
					notasAutorizadas++;
					valorNotas = valorNotas.add(nota.getValorTotalProdutos());
				} else if (nota.getCodigoRetornoSat().equals("07000")) {
					numeroNotas--;
				} else {
					notasOutras++;
					valorNotas = valorNotas.add(nota.getValorTotalProdutos());
				}
			}
			
			for (NotaFiscalConsumidor nota : nfcVinculadas) {
				
				if (nota.getCodigoRetorno() == null) {
					NotifierHelper.notifyWarn("Nota gerada", "A nota fiscal do consumidor nº-" + nota.getNumero() + " está sem status, verifique!");
					notasSemStatus++;
					continue;
				}

				// For NFC-e and NF-e alike, "100" goes to notasAutorizadas, "101" or "102" drops
				// the document, and any other code is counted in notasOutras with its value.
				if (nota.getCodigoRetorno().equals("100")) {
					notasAutorizadas++;
					valorNotas = valorNotas.add(nota.getValor());
				} else if (nota.getCodigoRetorno().equals("101") || nota.getCodigoRetorno().equals("102")) {
					numeroNotas--;
				} else {
					notasOutras++;
					valorNotas = valorNotas.add(nota.getValor());
				}
			}

			for (NotaFiscal nota : nfeVinculadas) {
				
				if (nota.getCodigoRetorno() == null) {
					NotifierHelper.notifyWarn("Nota gerada", "A nota fiscal nº-" + nota.getNotaFiscalId().getNumero() + " está sem status, verifique!");
					notasSemStatus++;
					continue;
				}

				if (nota.getCodigoRetorno().equals("100")) {
					notasAutorizadas++;
					valorNotas = valorNotas.add(nota.getValor());
				} else if (nota.getCodigoRetorno().equals("101") || nota.getCodigoRetorno().equals("102")) {
					numeroNotas--;
				} else {
					notasOutras++;
					valorNotas = valorNotas.add(nota.getValor());
				}
			}
			
			// The order of these branches decides the status. Example: products 100, an NFC-e with
			// "100" worth 60 and an NF-e with "101". numeroNotas falls to 1 with 1 authorized and
			// 60 < 100, so the pedido becomes PARCIAL_CONCLUIDO. When no branch matches, nothing
			// is saved.
			if (numeroNotas == 0) {
				NotifierHelper.notifySuccess("Atualizado com sucesso", "O pedido " + pedido.getNumeroPedido() + " foi atualizado com sucesso!");
				pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
				pedido.setSituacaoPedido(new SituacaoService().findStatusAberto(TipoArquivoEnum.PEDIDO));
				saveOrUpdate(pedido);
			} else if (valorNotas.compareTo(pedido.getValorProdutos()) < 0 && notasAutorizadas == numeroNotas) {
				NotifierHelper.notifySuccess("Atualizado com sucesso", "O pedido " + pedido.getNumeroPedido() + " foi atualizado com sucesso!");
				pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.PARCIAL_CONCLUIDO);
				pedido.setSituacaoPedido(new SituacaoService().findStatusConcluidoParcialmente(TipoArquivoEnum.PEDIDO));
				saveOrUpdate(pedido);
			} else if (notasAutorizadas == numeroNotas) {
				NotifierHelper.notifySuccess("Atualizado com sucesso", "O pedido " + pedido.getNumeroPedido() + " foi atualizado com sucesso!");
				pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO);
				pedido.setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
				saveOrUpdate(pedido);
			} else if (notasOutras != 0 && notasOutras <= numeroNotas) {
				NotifierHelper.notifySuccess("Atualizado com sucesso", "O pedido " + pedido.getNumeroPedido() + " foi atualizado com sucesso!");
				pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.NOTA_GERADA);
				if (valorNotas.compareTo(pedido.getValorProdutos()) < 0) {
					pedido.setSituacaoPedido(new SituacaoService().findStatusConcluidoParcialmente(TipoArquivoEnum.PEDIDO));
				} else {				
					pedido.setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
				}
				saveOrUpdate(pedido);
			} else if (notasSemStatus != 0 && notasSemStatus <= numeroNotas) {
				NotifierHelper.notifySuccess("Atualizado com sucesso", "O pedido " + pedido.getNumeroPedido() + " foi atualizado com sucesso!");
				pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.NOTA_GERADA);
				pedido.setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
				saveOrUpdate(pedido);
			} else if (notasAutorizadas != 0 && notasAutorizadas < numeroNotas) {
				NotifierHelper.notifySuccess("Atualizado com sucesso", "O pedido " + pedido.getNumeroPedido() + " foi atualizado com sucesso!");
				pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.PARCIAL_CONCLUIDO);
				pedido.setSituacaoPedido(new SituacaoService().findStatusConcluidoParcialmente(TipoArquivoEnum.PEDIDO));
				saveOrUpdate(pedido);
			}
		}
	}
	
	/**
	 * After a document is closed, updates every pedido it came from. It points the matching item
	 * links at the given document instance, reloads the pedido, sets its status and document
	 * number, and saves it as the current pedido.
	 */
	public void fecharPedidos(IDocFiscal documentoFiscal) {
		
		if (documentoFiscal.getOrigemVenda() == null || documentoFiscal.getOrigemVenda().isEmpty()) {
			return;
		}
		
		for (VendasOrigem origem : documentoFiscal.getOrigemVenda()) {
			if (origem.getPedido() == null) {
				continue;
			}
			
			List<ItemPedido> itensDoPedido = origem.getPedido().getProdutosPedido();
			
			int totalFaturados = 0;
			
			// totalFaturados counts the items of the in-memory pedido that carry any link. Equal
			// links of the document's own type are set to the passed instance, so they refer to
			// the object being closed.
			for (ItemPedido item : itensDoPedido) {
				if (item.getFaturaItem() == null) {
					continue;
				}
				totalFaturados++;
				
				//vinculado ao auxiliar de venda
				if (documentoFiscal instanceof AuxiliarVenda && item.getFaturaItem().getAuxiliarVenda() != null && item.getFaturaItem().getAuxiliarVenda().equals(documentoFiscal)) {
					 item.getFaturaItem().setAuxiliarVenda((AuxiliarVenda)documentoFiscal);
				}
				
				//vinculado a nota do consumidor
				if (documentoFiscal instanceof NotaFiscalConsumidor && item.getFaturaItem().getNotaFiscalConsumidor() != null && item.getFaturaItem().getNotaFiscalConsumidor().equals(documentoFiscal)) {
					 item.getFaturaItem().setNotaFiscalConsumidor((NotaFiscalConsumidor)documentoFiscal);
				}
				
				//vinculado ao CF-e SAT
				if (documentoFiscal instanceof CupomFiscal && item.getFaturaItem().getCupomFiscalSAT() != null && item.getFaturaItem().getCupomFiscalSAT().equals(documentoFiscal)) {
					 item.getFaturaItem().setCupomFiscalSAT((CupomFiscal)documentoFiscal);
				}
			}
			
			// The stored pedido replaces the current pedido and the origin's pedido. The status
			// below is set on that reloaded object and saved through saveOrUpdate().
			Pedido pedidoBanco = find(origem.getPedido().getId());
			setPedido(pedidoBanco);
			origem.setPedido(pedidoBanco);
			
			// An NFC-e return code that CodigoRetornoHelper does not accept as authorized marks
			// the pedido NOTA_GERADA.
			if (documentoFiscal instanceof NotaFiscalConsumidor && !CodigoRetornoHelper.isAutorizado(((NotaFiscalConsumidor)documentoFiscal).getCodigoRetorno())) {
				pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.NOTA_GERADA);
				pedido.setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
			} else if (documentoFiscal instanceof NotaFiscalConsumidor && CodigoRetornoHelper.isDenegado(((NotaFiscalConsumidor)documentoFiscal).getCodigoRetorno())) {
				pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
				pedido.setSituacaoPedido(new SituacaoService().findStatusAberto(TipoArquivoEnum.PEDIDO));
			} else if (itensDoPedido.size() != totalFaturados && !getProdutosPedidoPendenteFaturado(origem.getPedido()).isEmpty()) {
				if (totalFaturados == 0) {
					pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
					pedido.setSituacaoPedido(new SituacaoService().findStatusAberto(TipoArquivoEnum.PEDIDO));
				} else if (itensDoPedido.size()  >= totalFaturados){
					pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.PARCIAL_CONCLUIDO);
					pedido.setSituacaoPedido(new SituacaoService().findStatusConcluidoParcialmente(TipoArquivoEnum.PEDIDO));
				}
			}else {
				// A fully billed pedido becomes CONCLUIDO and is then passed to
				// verificarPedidoIntegracao.
				pedido.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO);
				pedido.setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
				
				verificarPedidoIntegracao(pedido);
			}
			
			List<Pedido> pedidos = new ArrayList<Pedido>();			
			pedidos.add(origem.getPedido());
			
			pedido.setNumeroDocumento(getNumeroDocumentoOrigem(documentoFiscal));					
				
			this.saveOrUpdate();
		}
	}

	/**
	 * Builds the document label stored on the pedido: the id for an auxiliary, or the number for
	 * an NFC-e or CF-e SAT. Any other document type gives null.
	 */
	private static String getNumeroDocumentoOrigem(IDocFiscal documentoFiscal) {
		if (documentoFiscal instanceof AuxiliarVenda) {
			return "Aux.Venda Nº " + ((AuxiliarVenda) documentoFiscal).getId();
		} else if (documentoFiscal instanceof NotaFiscalConsumidor) {
			return "NFC-e Nº " + ((NotaFiscalConsumidor) documentoFiscal).getNumero();
		} else if (documentoFiscal instanceof CupomFiscal) {
			return "CF-e SAT Nº " + ((CupomFiscal) documentoFiscal).getNumero();
		}
		return null;
	}

	/**
	 * Returns the addresses chosen for the pedido's destinatário and remembers the first one in
	 * emailDestinatario. A null selection gives an empty list and leaves the field as it was.
	 */
	public List<String> getListaEmail(Pedido pedido) {
		List<String> listaEmails = Lists.newArrayList();
		
		List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(pedido.getDestinatario());
		if (listaEmailsSelecionados == null) {
			return listaEmails;
		}
		listaEmails.addAll(listaEmailsSelecionados);
		emailDestinatario = listaEmailsSelecionados.get(0);
		
		return listaEmails;
	}

	public String getEmailDestinatario(ClienteFornecedor cliente) {
		return emailDestinatario != null ? emailDestinatario : EmailHelper.getEmailDestinatarioAleatorio(cliente);
	}
	public void baixarContaPagarReceber(FormaPagamentoPedido pgto) {
		FormaPagamentoViewModel.baixarContas(pgto);
		log.info("Valor do auxiliar de vendas lançado ao contas com sucesso!");		
	}
	
	/**
	 * Must be called once per document build, because it is what puts the accumulated freight back
	 * to zero.
	 */
	public void notificaPedidoComFrete() {
		if (valorFrete.compareTo(BigDecimal.ZERO) > 0) {
			NotifierHelper.notifyWarn("Atenção!", "Haviam taxas de entrega nos pedidos selecionados, revise esse campo!");		
			valorFrete = BigDecimal.ZERO;
		}
	}
	
	/**
	 * Unlinks only items whose link has no id yet. Links that were already saved are kept.
	 */
	public void resetFaturaItemNaoSalva(Pedido pedido) {
		for (ItemPedido item : pedido.getProdutosPedido()) {
			if (item.getFaturaItem() != null && item.getFaturaItem().getId() == null) {
				item.setFaturaItem(null);
			}
		}
	}

	
	/**
	 * When the preference requires a password for low prices, each product is refreshed and
	 * checked. All items below minimum are listed in one password dialog. Closing that dialog
	 * returns false.
	 */
	public boolean validarValorAbaixoMinimoItensPedido() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
			String lista = "";
			for(ItemPedido itemPedido : getPedido().getProdutos()) {
				EntityManagerHelper.refresh(itemPedido.getProduto());
				lista += listaProdutosValorAbaixo(itemPedido);
			}
			
			if (!lista.isEmpty()) {
				SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", lista);				
				if (dialog.open() != Window.OK) {
					return false;
				}	
			}			
			
			return true;		
		}
		
		return true;
	}
	
	/*
	 * Método criado com o objetivo de verificar quando o produto for itemPedido (aonde pode ter desconto)
	 * e verificar se o produto está abaixo do valor minimo informado.
	 */
	public boolean validarValorAbaixoMinimoItem(ItemPedido itemPedido) {
		// Checks a single item against its minimum value. The refresh of the product comes after
		// the list is built.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
			String lista = listaProdutosValorAbaixo(itemPedido);
			
			EntityManagerHelper.refresh(itemPedido.getProduto());
			if (!lista.isEmpty()) {
				SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", lista);				
				if (dialog.open() != Window.OK) {
					return false;
				}	
			}
		}
		return true;
	}	
	
	/*
	 * Monta a descrição do item com o valor mínimo e o valor informado quando o item
	 * está abaixo do valor mínimo; caso contrário retorna vazio.
	 */
	public String listaProdutosValorAbaixo(ItemPedido itemPedido){
		// Returns an empty string when the item meets its minimum. Example: quantity 2, minimum 8,
		// price 9, discount 3 gives "Valor mínimo" 16 and "Informado" 15, formatted as currency in
		// the default locale.
		StringBuilder sbProdutos = new StringBuilder();
		
		if (!new ProdutoService().validarValorMinimo(itemPedido.getProduto(), itemPedido.getValorItem(), itemPedido.getDesconto(), itemPedido.getQuantidade())) {	
			// Descriptions longer than 20 characters are cut to 17 characters plus "...", which
			// keeps each entry at 20 characters.
			if (itemPedido.getDescricaoProduto().length() > 20) {
				sbProdutos.append(itemPedido.getDescricaoProduto().substring(0, 17)).append("...");
			} else {
				sbProdutos.append(itemPedido.getDescricaoProduto());
			}											
			sbProdutos.append(". Valor mínimo: ");
			sbProdutos.append(NumberFormat.getCurrencyInstance().format(itemPedido.getQuantidade().multiply(itemPedido.getProduto().getValorMinimo())));
			sbProdutos.append(" - Informado: ");
			sbProdutos.append(NumberFormat.getCurrencyInstance().format(MoneyHelper.subtrair(itemPedido.getValorItem().multiply(itemPedido.getQuantidade()), itemPedido.getDesconto())));
			sbProdutos.append("\n");
		}
		return sbProdutos.toString();
	}

	/**
	 * Copies only the medicine and batch fields that are set on the pedido item, so a null never
	 * overwrites a value on the note item.
	 */
	private void setarDadosAnvisaDoProdutoParaItemNotaFiscal(ItemPedido itemPedido, ItemNotaFiscal itemNota) {
		if (itemPedido.getCodigoProdutoAnvisa() != null) {
			itemNota.setCodigoProdutoAnvisa(itemPedido.getCodigoProdutoAnvisa());
		}
		
		if (itemPedido.getPrecoMaximoConsumidor() != null) {
			itemNota.setPrecoMaximoConsumidor(itemPedido.getPrecoMaximoConsumidor());
		}
		
		if (itemPedido.getMotivoInsencaoAnvisa() != null) {
			itemNota.setMotivoInsencaoAnvisa(itemPedido.getMotivoInsencaoAnvisa());
		}
		
		if (itemPedido.getNumeroLote() != null) {
			itemNota.setNumeroLote(itemPedido.getNumeroLote());
		}
		
		if (itemPedido.getQuantidadeLote() != null) {
			itemNota.setQuantidadeLote(itemPedido.getQuantidadeLote());
		}
		
		if (itemPedido.getCodigoAgregacao() != null) {
			itemNota.setCodigoAgregacao(itemPedido.getCodigoAgregacao());
		}

		if (itemPedido.getDataFabricacaoProdutoMedicamento() != null) {
			itemNota.setDataFabricacaoProdutoMedicamento(itemPedido.getDataFabricacaoProdutoMedicamento());
		}
		
		if (itemPedido.getDataValidadeProdutoMedicamento() != null) {
			itemNota.setDataValidadeProdutoMedicamento(itemPedido.getDataValidadeProdutoMedicamento());
		}	
	}
	
	/**
	 * Sets every item's discount to zero. Pedido totals are not recomputed here.
	 */
	public void zerarDesconto() {
		for (ItemPedido item : getPedido().getProdutos()) {
			item.setDesconto(BigDecimal.ZERO);
		}	
	}

	/**
	 * Runs the 10X6_5 label command for the given pedidos, printing automatically when the print
	 * parameter asks for it. A command failure is logged and shown as an error.
	 */
	public void imprimirEtiquetaPedido8X4_2(List<Pedido> pedido) {
		ShowImprimirEtiquetaPedido10X6_5Command command = new ShowImprimirEtiquetaPedido10X6_5Command(pedido);
		
		try {
			command.setImprimirAutomaticamente(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirEtiquetaPedido10X6_5());
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Não foi possivel imprimir a etiqueta" + e);
			MessageHelper.openErrorStatus("Não foi possivel imprimir a etiqueta", e.getMessage());
		}
	}
}
