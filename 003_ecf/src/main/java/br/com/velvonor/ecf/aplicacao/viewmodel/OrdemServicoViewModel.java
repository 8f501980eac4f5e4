/*
 * Runs the service-order screen. It builds new orders from company defaults, adds, prices and
 * removes product, service and consumption lines, keeps line and order totals in step, and turns
 * chosen lines into one of six sale documents: NF-e, NFS-e, NFC-e, CF-e SAT, sales auxiliary or
 * service auxiliary. The editing, pricing and permission methods share the inherited ordemServico
 * field, and produtoKit carries the kit from the last product add into item building and
 * discounts. A billing validates and numbers the order, frees unsaved billing links, lets the user
 * pick lines, spends advances as client-credit payments, copies the lines, links each through a
 * VendasOrigem and updates the status. Cancelling a document clears those links, returns used
 * advance balance and recomputes the status.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowEtiquetaOrdemServicoCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowImprimirEtiquetaOrdemServico3_8X2_1Command;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowImprimirEtiquetaOrdemServicoCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowRelatorioOrdemServicoChecklistCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowRelatorioOrdemServicoChecklistProdutoServicoCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowRelatorioOrdemServicoCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosImpostosNFSeException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ItemOrdemServicoService;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoEntradaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoSaidaService;
import br.com.velvonor.ecf.aplicacao.services.OrdemServicoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.FormaPagamentoAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.ItemAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.FormaPagamentoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.AdiantamentoOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemUsoConsumo;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ParametroOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloOrdemServicoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.telas.dialogs.AdicionarItemOrdemServicoDialog;
import br.com.velvonor.ecf.telas.dialogs.FaturarItensDialog;
import br.com.velvonor.ecf.telas.dialogs.SelecionarItensPreOrdemServicoDialog;
import br.com.velvonor.ecf.telas.dialogs.ServicoDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDetailsDialog;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * The order state and its persistence (ordemServico, saveOrUpdate, find, validar, getNextNumero)
 * come from OrdemServicoService, so this view model works directly on the inherited current order.
 */
public class OrdemServicoViewModel extends OrdemServicoService
{
    
    /**
     * These document-type labels go to FaturarItensDialog and are compared with equals in
     * getSaldoAdiantamentoOrdem and getUtilizarValorTotalSaldo. NFE, NFCE and AUXVENDA count as
     * product documents and NFSE and AUXSERVICO as service documents. CFESAT is only handed to the
     * dialog, because the CF-e SAT builder passes NFCE to the advance rules.
     */
    public static final String NFE  = "NF-e";
    public static final String NFSE = "NFS-e";
    public static final String NFCE = "NFC-e";
    public static final String CFESAT = "CF-e SAT";
    public static final String AUXVENDA = "Auxiliar Venda";
    public static final String AUXSERVICO = "Auxiliar Serviço";
    
	private static Logger log = Logger.getLogger(OrdemServicoViewModel.class);
	/**
	 * Set by adicionarProdutoOrdem when the chosen product is a kit, and cleared by every other
	 * add path. While it is set, novoItemOrdemServico and findDescontoProduto take prices and
	 * discounts from the kit entry, and adicionarItemOrdem skips the edit dialog. It stays set
	 * after the add, so later calls to setProdutoItemOrdem still see it.
	 */
	private Produto produtoKit = null;
	  
	/**
	 * Saves the current order. Numbering comes first, then validation of the order and each line,
	 * then each advance's credit is reloaded before saveOrUpdate. The advance entries and accounts
	 * are stamped only after the save. A ValidationException shows its message and any other
	 * exception shows an error dialog. Both return CANCEL_STATUS and skip the later steps.
	 */
	public IStatus salvarRegistro()
	{
		try 
		{
			// An unsaved order whose number no longer equals getNextNumero is renumbered; for
			// example, it held 41, another order took 41 and the next is 42. A saved order (id
			// set) keeps its number.
			if (ordemServico.getNumeroOrdem() == null) 
			{
				ordemServico.setNumeroOrdem(getNextNumero());
			} 
			else if (ordemServico.getId() == null && !ordemServico.getNumeroOrdem().equals(getNextNumero()))
			{
				ordemServico.setNumeroOrdem(getNextNumero());
			}
			
			// Reached with a null number only when getNextNumero itself returned null.
			if (ordemServico.getNumeroOrdem() == null)
				throw new ValidationException("Informe um número para a ordem de serviço", null);
			
			validar(ordemServico);
			for (ItemOrdemServico itemOrdem : ordemServico.getProdutos()) 
			{
				validar(itemOrdem);
			}
			
			// Each advance's credit entry gets its CreditoCliente replaced by the instance findId
			// returns for the same id. The save then works with that instance rather than the one
			// the screen was holding.
			CreditoClienteViewModel viewModelCreditoCliente = new CreditoClienteViewModel();
			for (AdiantamentoOrdemServico ad : ordemServico.getAdiantamento())
			{
				if (ad.getMovimentacaoCreditoValeEntrada() != null)
				{
					ad.getMovimentacaoCreditoValeEntrada().setCreditoCliente(viewModelCreditoCliente.findId(ad.getMovimentacaoCreditoValeEntrada().getCreditoCliente().getId()));
				}
			}
			
			saveOrUpdate();
			
			// This must follow saveOrUpdate, because the stamps use ordemServico.getId(), which is
			// null until a new order is saved.
			atualizaDadosContaAdiantamento();
			
			log.info("Ordem de serviço salva com sucesso.");
			
			// Errors in this step are reported inside atualizarObservacaoVale and do not change
			// the OK_STATUS returned below.
			atualizarObservacaoVale();
			
			
		} catch (ValidationException e) 
		{
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) 
		{
			log.error("Erro ao salvar ordem de serviço.", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a ordem de serviço", e.toString(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * For each advance paid with a credit entry, writes the order id into the entry's
	 * origin-document number and saves the entry. It then stamps the same id on every account
	 * ContaPagarReceberService links to that entry. A failing account is logged and reported, and
	 * the loop moves on to the next one. A failure while saving the entry itself is not caught
	 * here and reaches salvarRegistro's generic handler.
	 */
	private void atualizaDadosContaAdiantamento()
	{
	    if ((ordemServico.getAdiantamento() == null) || ordemServico.getAdiantamento().isEmpty())
	        return;
	    for (AdiantamentoOrdemServico adiantamento : ordemServico.getAdiantamento()) 
        {
	        if (adiantamento.getMovimentacaoCreditoValeEntrada() != null)
	        {
	            adiantamento.getMovimentacaoCreditoValeEntrada().setNumDocOrigem(ordemServico.getId().toString());
	            (new MovimentacaoCreditoEntradaService()).saveOrUpdate(adiantamento.getMovimentacaoCreditoValeEntrada());
	            
	            List<ContaPagarReceber> contas = (new ContaPagarReceberService()).getContasMovimentacaoCreditoEntrada(adiantamento.getMovimentacaoCreditoValeEntrada());	            
	            
	            if ((contas != null) && !contas.isEmpty() )
	            {
	                for (ContaPagarReceber conta : contas) 
	                {
	                    try 
	                    {
	                        conta.setNumeroOutroDoc(ordemServico.getId());
	                        (new ContaPagarReceberService()).salvar(conta);
	                    } catch (Exception e) 
	                    {
	                        log.error(e);
	                        MessageHelper.openErrorStatus("Erro ao atualizar contas", ExceptionHelper.getStackTrace(e));
	                    }
	                }
	            }
	        }
        }

	}

	/**
	 * Builds an unsaved order for the logged company with open status and situation, today's
	 * emission date and zero money fields. Print flags, the observation and the days to completion
	 * come from the company's ParametroOrdemServico. Without that parameter, every print flag
	 * defaults to true, the observation is empty and the days are zero, so deadline and completion
	 * date both fall on today.
	 */
	public OrdemServico novaOrdemServico()
	{
		OrdemServico ordemServico = new OrdemServico();
		ordemServico.setEmpresa(EmpresaHelper.getEmpresaLogada());
		ordemServico.setDataEmissao(new Date());
		ordemServico.setStatus(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
		ordemServico.setSituacao(new SituacaoService().findStatusAberto(TipoArquivoEnum.ORDEMSERVICO));
		ordemServico.setValorDesconto(BigDecimal.ZERO);
		ordemServico.setValorProdutos(BigDecimal.ZERO);
		ordemServico.setValorServico(BigDecimal.ZERO);
		ordemServico.setValorTotal(BigDecimal.ZERO);
		
		ParametroOrdemServicoViewModel parametroOrdemViewModel = new ParametroOrdemServicoViewModel();
		ParametroOrdemServico parametroOrdemServico = parametroOrdemViewModel.findByEmpresa(EmpresaHelper.getEmpresaLogada());
		
		ordemServico.setImprimirObservacao(parametroOrdemServico != null ? parametroOrdemServico.getImprimirObservacao() : true);
		ordemServico.setImprimirProblemaConstatadoCliente(parametroOrdemServico != null ? parametroOrdemServico.getImprimirProblemaConstatadoCliente() : true);
		ordemServico.setImprimirCamposBrancos(parametroOrdemServico != null ? parametroOrdemServico.getImprimirCamposBrancos() : true);
		ordemServico.setImprimirProblemaConstatadoTecnico(parametroOrdemServico != null ? parametroOrdemServico.getImprimirProblemaConstatadoTecnico() : true);
		ordemServico.setImprimirServicoExecutado(parametroOrdemServico != null ? parametroOrdemServico.getImprimirServicoExecutado() : true);
		ordemServico.setNaoImprimirValores((parametroOrdemServico != null ? parametroOrdemServico.isNaoImprimirValores() : true));
		// A parameter whose day count is null also gives 0 days. With 5 days, both dates become
		// DateHelper.addDayToday(now, 5).
		Long diasConclusao       = (parametroOrdemServico != null ? (parametroOrdemServico.getDiasUteisConclusao() != null ? parametroOrdemServico.getDiasUteisConclusao().longValue() : 0L ) : 0L);
		ordemServico.setPrazoConclusao(DateHelper.addDayToday(new Date(), diasConclusao.intValue()));
		ordemServico.setDataConclusao(DateHelper.addDayToday(new Date(), diasConclusao.intValue()));
		ordemServico.setObservacao(parametroOrdemServico != null ? parametroOrdemServico.getObservacaoOrdem() : "");
		
		// The seller is preset only when the logged user is linked to an employee; otherwise the
		// seller stays empty.
		if (UsuarioHelper.getUsuarioLogado().getFuncionario() != null) 
		{
			ordemServico.setVendedor(UsuarioHelper.getUsuarioLogado().getFuncionario());
		}
		
		return ordemServico;
	}

	/**
	 * Copies phone, contact and mobile from the client, or sets them to null when the client is
	 * null. Every advance is then dropped from the order, because each one carries a credit entry
	 * drawn on a client's credit. The drop happens without the reversal that
	 * removerAdiantamentoOrdemServico performs.
	 */
	public void setDadosClienteOrdem(OrdemServico ordemServico, ClienteFornecedor clienteFornecedor) 
	{
	    ordemServico.setCliente(clienteFornecedor);
		ordemServico.setTelefone( clienteFornecedor != null ? clienteFornecedor.getTelefone() : null );
		ordemServico.setContato( clienteFornecedor != null ? clienteFornecedor.getNomeContato() : null );
		ordemServico.setCelular( clienteFornecedor != null ? clienteFornecedor.getCelular() : null );
		
		if (!ordemServico.getAdiantamento().isEmpty())
		{
			ordemServico.getAdiantamento().clear();
		}
	}


	/**
	 * Builds an unsaved line for a service or a product. A null or below-one quantity becomes 1,
	 * so 0.5 is stored as 1. Without a kit, a product is priced at its commercial unit value minus
	 * findDescontoProduto; for example, 25.00 × 2 − 5.00 = 45.00. A service is priced at its own
	 * value with no discount. With produtoKit set, the product's kit entry supplies value,
	 * discount, quantity and total, and a product with no entry in the kit gets no prices.
	 */
	public ItemOrdemServico novoItemOrdemServico(OrdemServico ordemServico, Servico servico, Produto produto, Funcionario responsavel, BigDecimal quantidade)
	{
		ItemOrdemServico itemOrdemServico = new ItemOrdemServico();
		itemOrdemServico.setOrdemServico(ordemServico);
		itemOrdemServico.setProduto(produto);
		if (quantidade != null &&  quantidade.compareTo(BigDecimal.ONE) >= 0)
		    itemOrdemServico.setQuantidade(quantidade);
		else
			itemOrdemServico.setQuantidade(BigDecimal.ONE);
			
		itemOrdemServico.setResponsavel(responsavel);
		itemOrdemServico.setServico(servico);
		// When servico is null, produto must be non-null, or reading its description throws.
		itemOrdemServico.setDescricaoItem(servico != null ?servico.getDescricao() : produto.getDescricao());
		if (produtoKit == null) 
		{
			if (produto != null) 
			{
				BigDecimal descontoTotal = findDescontoProduto(produto, itemOrdemServico.getQuantidade());
				itemOrdemServico.setValorItem(produto.getValorUnitarioComercial());
				itemOrdemServico.setDesconto(descontoTotal);
				itemOrdemServico.setValorTotalLiquido(MoneyHelper.subtrair(MoneyHelper.multiplicar(produto.getValorUnitarioComercial(), itemOrdemServico.getQuantidade()), descontoTotal));			
			}else if (servico != null)
			{
				itemOrdemServico.setValorItem(servico.getValor());
				itemOrdemServico.setDesconto(BigDecimal.ZERO);
				// The service total is its value counted once. The only service caller in this
				// class passes a null quantity, which became 1 above.
				itemOrdemServico.setValorTotalLiquido(servico.getValor());			
			}
		} else 
		{
			for (ItemKitProduto itemKitProduto : produtoKit.getKitProduto().getItemKit()) 
			{
				if (itemKitProduto.getProduto().equals(produto)) 
				{	
					// Kit lines get a "Kit[internal code]" prefix, so two kits containing the same
					// product give lines with different descriptions for the duplicate check.
					itemOrdemServico.setDescricaoItem(produtoKit != null && produtoKit.isKitProduto() ? "Kit[" + produtoKit.getCodigoInterno() + "] " + produto.getDescricao() : produto.getDescricao());
					itemOrdemServico.setValorItem(itemKitProduto.getValorProduto());
					itemOrdemServico.setDesconto(itemKitProduto.getDesconto());
					itemOrdemServico.setQuantidade(itemKitProduto.getQuantidade());
					itemOrdemServico.setValorTotalLiquido(itemKitProduto.getValor());
					break;
				}
			}
			
		}
		
		return itemOrdemServico;
	}

	/**
	 * Builds a consumption line with the same quantity floor of 1 as service-order lines but
	 * without pricing. It returns null and shows an error when produtoKit is set.
	 * adicionarItemOrdem() clears produtoKit just before calling it, so that path always gets a
	 * line.
	 */
	public ItemUsoConsumo novoItemUsoConsumo(OrdemServico ordemServico, Produto produto, BigDecimal quantidade)
	{
		ItemUsoConsumo itemOrdemServico = new ItemUsoConsumo();
		itemOrdemServico.setOrdemServico(ordemServico);
		itemOrdemServico.setProduto(produto);
		if (quantidade != null &&  quantidade.compareTo(BigDecimal.ONE) >= 0)
		    itemOrdemServico.setQuantidade(quantidade);
		else
			itemOrdemServico.setQuantidade(BigDecimal.ONE);
			
		
		if (produtoKit != null) 
		{
			NotifierHelper.notifyErro("Erro ao inserir kit", "Não é possível inserir kit de produtos.", 3);
			return null;
		}			
			
		return itemOrdemServico;
	}
	
	/**
	 * Returns the total discount for qty units. valorDescAux is 1% of the unit price, so a 10%
	 * promotion on a 50.00 product for 3 units gives 0.50 × 10 × 3 = 15.00. A promotion counts
	 * only when its minimum quantity is 1 or less. An active liquidation replaces any promotion
	 * discount found before it. With produtoKit set, the kit entry's discount is returned instead.
	 */
	public BigDecimal findDescontoProduto(Produto produto, BigDecimal qtd)
	{
		BigDecimal descontoTotal = BigDecimal.ZERO;
		BigDecimal valorDescAux = produto.getValorUnitarioComercial().divide(new BigDecimal(100));
		
		if (produtoKit == null) 
		{
			PromocaoProduto promocaoProd = new PromocaoProdutoService().getPromocaoAtivoByProduto(produto);
			if (promocaoProd != null  && promocaoProd.getQuantidadeMinima().compareTo(BigDecimal.ONE) <= 0) 
			{
				descontoTotal = (promocaoProd.getDescontoPerc().compareTo(BigDecimal.ZERO) != 0 ? valorDescAux.multiply(promocaoProd.getDescontoPerc()) : BigDecimal.ZERO).multiply(qtd);	
			}
			LiquidacaoProduto liquidacaoProd = new LiquidacaoProdutoService().getLiquidacaoAtiva(produto);
			if (liquidacaoProd != null) 
			{
				descontoTotal = liquidacaoProd.getDescontoPerc().compareTo(BigDecimal.ZERO) != 0 ? valorDescAux.multiply(liquidacaoProd.getDescontoPerc()) : BigDecimal.ZERO;	
			}	
			
			return descontoTotal;
			
		} else 
		{
			return getDescontoItemKitProduto(produto);
		}
	}
	
	/**
	 * Returns the discount value of produto's entry inside produtoKit's kit list, or zero when
	 * produto has no entry there.
	 */
	private BigDecimal getDescontoItemKitProduto(Produto produto)
	{
		List<ItemKitProduto> itemKit = produtoKit.getKitProduto().getItemKit();
		for (ItemKitProduto itemKitProduto : itemKit)
		{
			if (itemKitProduto.getProduto().equals(produto)) 
			{
				return itemKitProduto.getDesconto();
			}
		}
		
		return BigDecimal.ZERO;
	}

	/**
	 * Lets the user edit a line in AdicionarItemOrdemServicoDialog. It returns the dialog's item
	 * on OK and null on cancel. A guarantee service line comes back unchanged without the dialog
	 * being opened.
	 */
	public ItemOrdemServico abrirSelecaoServicoProduto(ItemOrdemServico itemOrdemServico)
	{
		AdicionarItemOrdemServicoDialog dialog = new AdicionarItemOrdemServicoDialog(itemOrdemServico);
		if (itemOrdemServico.isServico() && itemOrdemServico.getServico().isGarantia()) 
		{
			return itemOrdemServico;
		}
		
		if (dialog.open() == Dialog.OK)
		{
			return dialog.getItemOrdemServico();
		}
		
		return null;
		
	}
	
	/**
	 * Parses text through FormatterHelper. Unparsable text is logged and yields zero, so callers
	 * cannot tell bad input from a real 0.
	 */
	public BigDecimal parseBigDecimal(String value)
	{
		try	 
		{
			return FormatterHelper.parseBigDecimal(value);
		} catch (ParseException e) 
		{
			log.error("Erro ao converter valor para BigDecimal Value:" + value, e);
			return  BigDecimal.ZERO;
		}
		
	}
	
	/**
	 * Removes an advance after confirmation, where YES_ID is the value treated as yes. A credit entry
	 * that is not cancelled is cancelled, taken off the client credit and reversed in the cash
	 * register first.
	 */
	public void removerAdiantamentoOrdemServico(AdiantamentoOrdemServico adiantamento) 
	{
		// A null selection only warns; nothing is asked or changed.
		if (adiantamento == null) 
		{
			NotifierHelper.notifyWarn("Atenção!", "Selecione um adiantamento para remover.");
			return;
		}
		
		if (MessageHelper.openQuestionYesNo("Deseja remover o adiantamento selecionado?") == IDialogConstants.YES_ID) 
		{
			
			MovimentacaoCreditoEntrada movimentacaoCreditoValeEntrada = adiantamento.getMovimentacaoCreditoValeEntrada();
			
			// Entries already cancelled skip the reversal, and the advance is simply taken off the
			// list.
			if(movimentacaoCreditoValeEntrada != null && !movimentacaoCreditoValeEntrada.getStatus().equals(StatusCreditoValeClienteEnum.CANCELADO))
			{
				
				// Refuses when the entry is larger than the client's current credit. For example,
				// an entry of 50.00 against a credit of 30.00 would take the credit to −20.00, so
				// the method returns before anything changes.
				if (movimentacaoCreditoValeEntrada.getValor().compareTo(movimentacaoCreditoValeEntrada.getCreditoCliente().getValorCredito()) > 0) 
				{
					NotifierHelper.notifyWarn("Atenção!", "Não é possível cancelar a movimentação, o valor do credito é menor que o valor da movimentação selecionada!");
					return;
				}
					
				
				// Atualiza o status da movimentação
				movimentacaoCreditoValeEntrada.setStatus(StatusCreditoValeClienteEnum.CANCELADO);
			
				// Atualiza o credito do cliente
				movimentacaoCreditoValeEntrada.getCreditoCliente().setValorCredito(MoneyHelper.subtrair(movimentacaoCreditoValeEntrada.getCreditoCliente().getValorCredito(), movimentacaoCreditoValeEntrada.getValor()));
				
				// Faz o estorno do caixa.
				ClienteFornecedor clienteFornecedor = movimentacaoCreditoValeEntrada.getCreditoCliente().getClienteFornecedor();
				// The cash movement that recorded the credit is looked up, and a reversing
				// movement for the entry's value is generated. Its reason text names the payment
				// form and the client. The client credit is saved afterwards through
				// CreditoClienteViewModel.
				MovimentacaoCaixaService serviceMovCaixa = new MovimentacaoCaixaService();
				MovimentacaoCaixa movCaixaParaEstornar = serviceMovCaixa.findByCreditoOrVale(movimentacaoCreditoValeEntrada);
				String motivo = String.format("Cancelamento de Crédito de Cliente recebido com %s: %s", 
						movimentacaoCreditoValeEntrada.getFormaPagamento().getForma().getDescricaoForma(),
						clienteFornecedor.getCodigoDescricao());
				serviceMovCaixa.gerarMovimentacaoCaixaCreditoClienteEstorno(movCaixaParaEstornar, movimentacaoCreditoValeEntrada.getValor(), motivo, movimentacaoCreditoValeEntrada);
				(new CreditoClienteViewModel()).salvar(movimentacaoCreditoValeEntrada.getCreditoCliente());
				log.info(motivo + " efetuado com sucesso");
				
			}
			
			// The advance leaves the order only in memory; the order itself is saved later, for
			// example by salvarRegistro. The success notice appears whether or not an entry was
			// cancelled.
			getOrdemServico().getAdiantamento().remove(adiantamento);
			
			NotifierHelper.notifySuccess("Movimentação cancelada", "A movimentação de entrada de crédito (adiantamento) foi cancelada com sucesso");
		}
	}

	/**
	 * Sets the line total to quantity × unit value + total surcharge − discount, rounded to two
	 * places; for example, 2 × 10.00 + 1.50 − 3.00 = 18.50. It uses getAcrescimoTotal, the
	 * whole-line surcharge, not the per-unit getAcrescimo.
	 */
	public ItemOrdemServico recalcularItemOrdem(ItemOrdemServico itemOrdem)
	{
		BigDecimal totalItem = MoneyHelper.subtrair(MoneyHelper.somar(MoneyHelper.multiplicar(itemOrdem.getQuantidade(), itemOrdem.getValorItem()), itemOrdem.getAcrescimoTotal()), itemOrdem.getDesconto());
		itemOrdem.setValorTotalLiquido(MoneyHelper.arredondarDuasCasas(totalItem));
		return itemOrdem;
	}
	
	/**
	 * Refreshes each stored line total. recalcularOrdem only sums stored values, so it gives
	 * correct figures only after this.
	 */
	public void recalcularTodosItens()
	{
		for (ItemOrdemServico item : getOrdemServico().getProdutos()) 
		{
			recalcularItemOrdem(item);
		}
	}
	
	/**
	 * Opens product selection and adds the result. A kit sets produtoKit and adds each component
	 * as its own line through adicionarItemOrdem, which then uses kit prices and skips the dialog.
	 * A plain product clears produtoKit, adds one line and renumbers positions; kit components are
	 * not renumbered. Order totals are recomputed at the end, even if some component was rejected.
	 */
	public void adicionarProdutoOrdem()
	{
		
		Produto produto = DialogHelper.openProdutoSelectionDialog(true);
		if (produto == null) return;
		
		if (produto.isKitProduto()) 
		{
			this.produtoKit = produto;
			for (ItemKitProduto itemKitProduto : produto.getKitProduto().getItemKit()) 
			{
				adicionarItemOrdem(itemKitProduto.getProduto());
			}
		} else 
		{
			this.produtoKit = null;
			adicionarItemOrdem(produto);
			arrumarPosicaoProduto();
		}
			
		recalcularOrdem(getOrdemServico());
		
	}

	public void arrumarPosicaoProduto() 
	{
		int i = 1;
		for (ItemOrdemServico itemOrdem : this.ordemServico.getProdutosOrdem())
		{	itemOrdem.setPosicaoItem(i);
			i++;
		}
	}
	
	/**
	 * Adds a consumption item to getItens, not to the product and service list, and refuses kits.
	 * produtoKit is cleared before novoItemUsoConsumo so that its kit guard passes and no null
	 * enters the list. No stock check runs on this path.
	 */
	public void adicionarItemOrdem()
	{
		Produto produto = DialogHelper.openProdutoSelectionDialog(true);
		if (produto == null) return;
		
		if (produto.isKitProduto()) 
		{
			NotifierHelper.notifyErro("Não foi possível adicionar kit de produtos", "Não foi possível adicionar kit de produtos", 3);
			return;
		}else 
		{
			this.produtoKit = null;
			ordemServico.getItens().add(novoItemUsoConsumo(ordemServico, produto, BigDecimal.ONE));
		}	
			
		recalcularOrdem(getOrdemServico());	
	}
	
	/**
	 * Runs one product line through the add steps: build, kit tagging or the edit dialog,
	 * duplicate check, ANVISA data, discount authorization, minimum value, stock, price table,
	 * then add and recalculate. Any failing step returns before the line is added, so the order is
	 * left unchanged. Order totals are not refreshed here; adicionarProdutoOrdem does that after
	 * its calls.
	 */
	private void adicionarItemOrdem(Produto produto)
	{
		final ItemOrdemServico newItemOrdemServico = novoItemOrdemServico(getOrdemServico(), null, produto, null, null);
		ParametroOrdemServicoViewModel parametroOrdemViewModel = new ParametroOrdemServicoViewModel();
		ParametroOrdemServico parametroOrdemServico = parametroOrdemViewModel.findByEmpresa(EmpresaHelper.getEmpresaLogada());
		ItemOrdemServico selecaoProduto;
		
		// Kit components skip the dialog and keep the kit-entry prices set by
		// novoItemOrdemServico. The kit product is stored on the line so that stock checks and
		// NFC-e items can see it.
		if (produtoKit != null) 
		{
			selecaoProduto = newItemOrdemServico;
			selecaoProduto.setKitProduto(produtoKit);		
		}else 
		{
			selecaoProduto = abrirSelecaoServicoProduto(newItemOrdemServico);
		}
		
		if(selecaoProduto == null)	return;	
		
		
		// Duplicates are rejected only when a parameter exists and its unit-insertion flag is off;
		// with no parameter, equal lines may be added freely. Lines match by description with CR
		// and LF removed, so "Oil", a line break, then "filter" equals "Oilfilter".
		if(parametroOrdemServico != null && !parametroOrdemServico.isInsercaoUnitariaItensServicos()){
			for (ItemOrdemServico item : ordemServico.getProdutosOrdem())
			{
				// ignora quebras de linha ao comparar as descrições
				if(item.getDescricaoItem().replaceAll("\\r", "").replaceAll("\\n", "").equals(selecaoProduto.getDescricaoItem().replaceAll("\\r", "").replaceAll("\\n", ""))){
					ProdutoHelper.beepMensagem();
					String motivo = "Esta ordem de serviço já contém este produto. Para adicionar mais de um produto, favor alterar a quantidade.\nCódigo interno: (" + item.getProduto().getCodigoInterno() + ")";	
					NotifierHelper.notifyWarn("Atenção!", motivo);
					return;
				}			
			}
		}
		
		/** Método para capturar alguns dados ANVISA de produtos */
		setarDadosAnvisaDoProdutoParaItemOrdem(produto, selecaoProduto);
			
		
		// The three gates run in this order: discount authorization for the order, the
		// minimum-value password check from the preferences, then stock.
		if (!VendasHelper.isDescontoAutorizado(selecaoProduto.getDesconto(), getOrdemServico()))
			return;
		if(!validarValorAbaixoMinimoItemOrdemServico(selecaoProduto))
			return;
		
		if (!verificarEstoqueProduto(selecaoProduto)) {
			return;
		}
				
		// A company-wide table set on the order takes priority. Otherwise, when products use their
		// own tables, the product's default table is used; if there is none but the product lists
		// tables, the user picks one. With no table, the unit value from the dialog stays. The
		// price is replaced after the gates above have run.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			TabelaPreco tabelaPreco = ordemServico.getTabelaPreco();
			if (tabelaPreco != null) {
				selecaoProduto.setValorItem(TabelaPrecoHelper.calcularValorProduto(selecaoProduto.getProduto(), tabelaPreco));
			}
		} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			
			
			TabelaPreco tabelaPrecoPadrao = new TabelaPrecoService().getTabelaPrecoPadrao(selecaoProduto.getProduto());
			
			if (tabelaPrecoPadrao == null && !selecaoProduto.getProduto().getProdutoTabelasPreco().isEmpty()) {
				
				List<TabelaPreco> tabelasPrecoProduto = new TabelaPrecoService().findAll(selecaoProduto.getProduto());
				tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(tabelasPrecoProduto, false);
			} 
			
			if (tabelaPrecoPadrao != null) {
				selecaoProduto.setValorItem(TabelaPrecoHelper.calcularValorProduto(selecaoProduto.getProduto(), tabelaPrecoPadrao));
			}
		}
		
		// The line joins the list before ProdutoHelper.atualizarDescontos, so that call sees it
		// together with the other product lines. Every line is then recalculated, and the new one
		// once more.
		getOrdemServico().getProdutos().add(selecaoProduto);
		
		ProdutoHelper.atualizarDescontos(selecaoProduto, getOrdemServico().getProdutosOrdem());
		
		recalcularTodosItens();
		recalcularItemOrdem(selecaoProduto);

	}
	
	/**
	 * Checks stock, reserved stock and minimum stock for the quantity the order would hold after
	 * the add. That is what getQuantidadeProdutoVenda already counts for the product plus this
	 * line's quantity: 3 units already on the order plus 2 new are checked as 5. It is called
	 * before the line is added, so the line is not counted twice. Any exception, including a
	 * ValidationException from validar, is logged and returns true.
	 */
	public boolean verificarEstoqueProduto(ItemOrdemServico itemProduto) 
	{
		try 
		{
			validar(itemProduto);
			
			BigDecimal qtd = getQuantidadeProdutoVenda(itemProduto.getProduto(), itemProduto.getKitProduto());
			
			if (!ValidatorHelper.validarEstoqueProduto(itemProduto.getProduto(), qtd.add(itemProduto.getQuantidade()))) 
				return false;
			if (!ValidatorHelper.validarEstoqueReservadoProduto(itemProduto.getProduto(), qtd.add(itemProduto.getQuantidade()))) 
				return false;
			if (!ValidatorHelper.validarEstoqueMinimo(itemProduto.getProduto(), qtd.add(itemProduto.getQuantidade()))) 
				return false;
		 
		} catch (Exception e) {
			log.error(e);
			return true;
		} 
		
		return true;
	}
	
	/**
	 * Copies ANVISA, batch and medicine-date fields from the product to the line, each only when
	 * set. A null on the product therefore never clears a value the line already holds.
	 */
	private void setarDadosAnvisaDoProdutoParaItemOrdem(Produto produto, ItemOrdemServico itemOrdem)
	{
		if (produto.getCodigoProdutoAnvisa() != null) 
		{
			itemOrdem.setCodigoProdutoAnvisa(produto.getCodigoProdutoAnvisa());
		}
		
		if(produto.getPrecoMaximoConsumidor() != null)
		{
			itemOrdem.setPrecoMaximoConsumidor(produto.getPrecoMaximoConsumidor());
		}
		
		if(produto.getMotivoInsencaoAnvisa() != null){
			itemOrdem.setMotivoInsencaoAnvisa(produto.getMotivoInsencaoAnvisa());
		}
		
		if(produto.getNumeroLote() != null){
			itemOrdem.setNumeroLote(produto.getNumeroLote());
		}
		
		if(produto.getQuantidadeLote() != null){
			itemOrdem.setQuantidadeLote(produto.getQuantidadeLote());
		}
		
		if(produto.getCodigoAgregacao() != null){
			itemOrdem.setCodigoAgregacao(produto.getCodigoAgregacao());
		}
		
		if(produto.getDataFabricacaoProdutoMedicamento() != null){
			itemOrdem.setDataFabricacaoProdutoMedicamento(produto.getDataFabricacaoProdutoMedicamento());
		}
		
		if (produto.getDataValidadeProdutoMedicamento() != null) {
			itemOrdem.setDataValidadeProdutoMedicamento(produto.getDataValidadeProdutoMedicamento());
		}
	}
	
	/**
	 * Runs the same three stock checks for a consumption item, using only its own quantity; other
	 * lines on the order are not added in.
	 */
	public boolean verificarEstoqueProduto(ItemUsoConsumo itemProduto)
	{
		try 
		{
			validar(itemProduto);
			
			if (!ValidatorHelper.validarEstoqueProduto(itemProduto.getProduto(), itemProduto.getQuantidade())) 
				return false;
			if (!ValidatorHelper.validarEstoqueReservadoProduto(itemProduto.getProduto(), itemProduto.getQuantidade())) 
				return false;
			if (!ValidatorHelper.validarEstoqueMinimo(itemProduto.getProduto(), itemProduto.getQuantidade())) 
				return false;
		 
		} catch (Exception e) {
			log.error(e);
			return true;
		} 
		
		return true;
	}
	
	/**
	 * A null line is ignored; otherwise the line is removed and the order totals are recomputed.
	 */
	public void removerItemOrdem(ItemOrdemServico itemOrdem)
	{
		if (itemOrdem != null) 
		{
			getOrdemServico().getProdutos().remove(itemOrdem);
			recalcularOrdem(getOrdemServico());
		}
			
	}
	
	/**
	 * Consumption items live in getItens, so they are removed there. Totals are recomputed the
	 * same way, though recalcularOrdem reads only getProdutos.
	 */
	public void removerItemUsoConsumo(ItemUsoConsumo itemOrdem)
	{
		if (itemOrdem != null) 
		{
			getOrdemServico().getItens().remove(itemOrdem);
			recalcularOrdem(getOrdemServico());
		}		
	}

	/**
	 * Rebuilds the order's money fields from stored line values, so each line must already be
	 * recalculated. Rounding to two places happens once, on the sums. A line with both a service
	 * and a product counts in both subtotals. For example, a service at 2 × 50.00 and a product at
	 * 1 × 30.00 with a 5.00 discount give services 100.00, products 30.00, discount 5.00 and total
	 * 125.00.
	 */
	public OrdemServico recalcularOrdem(OrdemServico ordemServico) 
	{
		BigDecimal valorTotalLiquido = BigDecimal.ZERO;
		BigDecimal valorDesconto     = BigDecimal.ZERO;
		BigDecimal valorProdutos     = BigDecimal.ZERO;
		BigDecimal valorServico      = BigDecimal.ZERO;
		BigDecimal valorAcrescimo    = BigDecimal.ZERO;
		
		// Valor servico = (Sum(Itens(valorItem * quantidade) com servicos)
		// Valor desconto = Sum(Itens(desconto))
		// Valor produtos = Sum(Itens(valorItem * quantidade) com produto)
		// Valor total = Sum(Itens(valorTotalLiquido))
		
		for (ItemOrdemServico itensOrdem : ordemServico.getProdutos()) {
			// Soma total
			valorTotalLiquido = MoneyHelper.somar(valorTotalLiquido, itensOrdem.getValorTotalLiquido());
			valorDesconto     = MoneyHelper.somar(valorDesconto, itensOrdem.getDesconto());
			valorAcrescimo = MoneyHelper.somar(valorAcrescimo, itensOrdem.getAcrescimoTotal());
			
			if (itensOrdem.getServico() != null) 
			{
				valorServico = MoneyHelper.somar(valorServico, MoneyHelper.multiplicar(itensOrdem.getValorItem(), itensOrdem.getQuantidade()));
			}
			
			if (itensOrdem.getProduto() != null) 
			{
				valorProdutos = MoneyHelper.somar(valorProdutos, MoneyHelper.multiplicar(itensOrdem.getValorItem(), itensOrdem.getQuantidade()));
			}
			
		}
		
		
		ordemServico.setValorTotal(MoneyHelper.arredondarDuasCasas(valorTotalLiquido));
		ordemServico.setValorProdutos(MoneyHelper.arredondarDuasCasas(valorProdutos));
		ordemServico.setValorServico(MoneyHelper.arredondarDuasCasas(valorServico));
		ordemServico.setValorDesconto(MoneyHelper.arredondarDuasCasas(valorDesconto));
		ordemServico.setValorAcrescimo(MoneyHelper.arredondarDuasCasas(valorAcrescimo));
		
		return ordemServico;
	}

	/**
	 * False for a null order and for an order without a client.
	 */
	public boolean isCliente(OrdemServico ordem) 
	{
		if (ordem == null) 
			return false;
		
		if(ordem.getCliente() != null)
			return true;
		
		return false;
	}
	
	/**
	 * Closed means CONCLUIDO or CANCELADO. Open, partly concluded and null statuses all count as
	 * not closed.
	 */
	public boolean isFechado(OrdemServico ordem) 
	{
		if (ordem == null || ordem.getStatus() == null) return false;
		
		if (!ordem.getStatus().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO) && 
			!ordem.getStatus().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CANCELADO)) 
		{
			return false;
		}
		
		return true;
		
		
	}
	
	/**
	 * Adds a service line for the given responsible employee. The steps are selection, the edit
	 * dialog, a duplicate check against service lines, discount authorization and the
	 * one-guarantee-per-order rule. produtoKit is cleared so that a kit from an earlier product
	 * add does not price this line. Services have no stock, minimum-value or price-table steps.
	 */
	public void adicionarServicoOrdem(Funcionario responsavel) 
	{
		Servico servico = DialogHelper.openServicoSelectionDialog();
		ParametroOrdemServicoViewModel parametroOrdemViewModel = new ParametroOrdemServicoViewModel();
		ParametroOrdemServico parametroOrdemServico = parametroOrdemViewModel.findByEmpresa(EmpresaHelper.getEmpresaLogada());
		
		// The parameter is read before this null test, so it is fetched even when selection is
		// cancelled.
		if (servico == null) 
			return;
		this.produtoKit = null;
		ItemOrdemServico newItemOrdemServico = novoItemOrdemServico(getOrdemServico(), servico, null, responsavel, null);
		ItemOrdemServico selecaoServico      = abrirSelecaoServicoProduto(newItemOrdemServico);
		
		if (selecaoServico != null)
		{
			
			if(parametroOrdemServico != null && !parametroOrdemServico.isInsercaoUnitariaItensServicos()){
				for (ItemOrdemServico item : ordemServico.getServicosOrdem())
				{
					
					// Uses the same line-break-insensitive description match as products, but only
					// against service lines.
					if(item.getDescricaoItem().replaceAll("\\r", "").replaceAll("\\n", "").equals(selecaoServico.getDescricaoItem().replaceAll("\\r", "").replaceAll("\\n", ""))){
						String motivo = "Esta ordem de serviço já contém este serviço. Para adicionar mais de um serviço, favor alterar a quantidade.\nCódigo interno: (" + item.getServico().getCodigoServico() + ")";	
				    	NotifierHelper.notifyWarn("Atenção!", motivo);
				    	return;
					}
				}
			}
			
			if (!VendasHelper.isDescontoAutorizado(selecaoServico.getDesconto(), getOrdemServico()))
				return;
			
			// Checked against lines already on the order, before this one joins. A first guarantee
			// passes and a second is refused.
			if(isGarantiaLancada(selecaoServico.getServico())){
				NotifierHelper.notifyErro("Ocorreu um erro", "Já foi lançado um item de garantia. Somente permitido um por ordem");
				return;
			}
			
		    getOrdemServico().getProdutos().add(selecaoServico);
			recalcularItemOrdem(selecaoServico);
			recalcularOrdem(getOrdemServico());
		}
		
	}
	
	/**
	 * Reopens the edit dialog for an existing line. A guarantee service comes back without the
	 * dialog and is still recalculated, along with the order totals.
	 */
	public void editarItemOrdemServico(ItemOrdemServico itemOrdemServico)
	{
		ItemOrdemServico itemOrdem = abrirSelecaoServicoProduto(itemOrdemServico);
		if (itemOrdem != null)
		{
			recalcularItemOrdem(itemOrdem);
			recalcularOrdem(getOrdemServico());
		}
	}

	/**
	 * Replaces the line's product, taking its description, catalog price and a discount from
	 * findDescontoProduto for the line's current quantity. That discount depends on produtoKit as
	 * the last add left it. The total omits the surcharge; for example, 3 × 20.00 − 6.00 = 54.00.
	 */
	public ItemOrdemServico setProdutoItemOrdem(ItemOrdemServico itemOrdem, Produto p) {
		
		BigDecimal descontoTotal = findDescontoProduto(p, itemOrdem.getQuantidade());
		
		itemOrdem.setProduto(p);
		itemOrdem.setDescricaoItem(p.getDescricao());
		itemOrdem.setDesconto(descontoTotal);
		itemOrdem.setValorItem(p.getValorUnitarioComercial());
		itemOrdem.setValorTotalLiquido(getCalcularValorTotalLiquidoItemOrdem(itemOrdem));
			
		return itemOrdem;
	}
	
	/**
	 * Replaces the service, its description and its unit value. The line's existing discount and
	 * quantity carry into the new total.
	 */
	public ItemOrdemServico setServicoItemOrdem(ItemOrdemServico itemOrdem, Servico servico) {
		
		itemOrdem.setServico(servico);
		itemOrdem.setDescricaoItem(servico.getDescricao());
		itemOrdem.setValorItem(servico.getValor());
		itemOrdem.setValorTotalLiquido(getCalcularValorTotalLiquidoItemOrdem(itemOrdem));
			
		return itemOrdem;
	}

	/**
	 * Returns quantity × unit value − discount, unrounded and without surcharge. This is the base
	 * for billing totals and advance caps.
	 */
	public BigDecimal getCalcularValorTotalLiquidoItemOrdem(ItemOrdemServico itemOrdemServico) 
	{
		return MoneyHelper.subtrair(MoneyHelper.multiplicar(itemOrdemServico.getQuantidade(), itemOrdemServico.getValorItem()), itemOrdemServico.getDesconto());
	}
	
	/**
	 * Sums the lines' net values and rounds once at the end; for example, 18.333 + 10.00 gives
	 * 28.33.
	 */
	public BigDecimal getCalcularValorTotalLiquidoItemOrdem(List<ItemOrdemServico>itemOrdemServico)
	{
		BigDecimal totalItens = BigDecimal.ZERO;
		for (ItemOrdemServico itemOrdemServico2 : itemOrdemServico) 
		{
			totalItens = MoneyHelper.somar(getCalcularValorTotalLiquidoItemOrdem(itemOrdemServico2), totalItens);
		}
		
		return MoneyHelper.arredondarDuasCasas(totalItens);
	}

	/**
	 * Builds an NFS-e from the order's selected service items. Unlike the other billing methods
	 * the order is not saved before the dialog. Returns null on cancel or when a service has no
	 * NFS-e codes, which are checked before advance balances change.
	 */
	public NotaFiscalServico novaNotaFiscalServicoByOrdemServico(OrdemServico ordemServico, NotaFiscalServico novaNotaFiscalServico) throws ParametrosImpostosNFSeException, ValidationException
	{
		
		// Collects a single responsible employee across the billed lines in the item loop below,
		// to become the note's employee.
		Funcionario vendedor = null; 
		validar(ordemServico);
		for (ItemOrdemServico item : ordemServico.getProdutos()) 
		{
			validar(item);
		}
		
		if (ordemServico.getNumeroOrdem() == null) 
		{
			ordemServico.setNumeroOrdem(getNextNumero());
		}
		
		// Links to a document that was never saved are freed, so those lines are offered again in
		// the dialog.
		resetFaturaItemNaoSalva(ordemServico);
				
		
		NotifierHelper.notifySuccess("Ordem de Serviço Salva", "Ordem de serviço salva com sucesso!");	
		FaturarItensDialog fosd = new FaturarItensDialog(ordemServico, FaturarItensDialog.TipoDocumentoFaturamentoEnum.ORDEM,NFSE);
		
		
		if (fosd.open() == Dialog.OK) 
		{	
			List<ItemOrdemServico> itensSelecionados = fosd.getItensSelecionadosOrdem();
			
			// Services without NFS-e codes are checked before any advance or client credit changes.
			for (ItemOrdemServico itemOrdem : itensSelecionados) 
			{
				// Each selected service missing either NFS-e code is offered for editing in
				// ServicoDialog. Declining, cancelling or still leaving a code empty ends in a
				// warning and a null result.
				if (itemOrdem.getServico().getCodigoServicoNfse() == null || itemOrdem.getServico().getCodigoSubServicoNfse() == null) {
					ServicoDialog dialog = new ServicoDialog(itemOrdem.getServico(), false);
					boolean confirmar = MessageHelper.openConfirm("Serviço " + itemOrdem.getDescricaoItem() + " não possui código de serviço ou subserviço NFS-e. Deseja verificar o cadastro?");
					if (!confirmar || dialog.open() != Dialog.OK || itemOrdem.getServico().getCodigoServicoNfse() == null || itemOrdem.getServico().getCodigoSubServicoNfse() == null) {
						MessageHelper.openWarning("Serviço " + itemOrdem.getDescricaoItem() + " está com cadastro incompleto, informe o código do serviço e subserviço antes de prosseguir para NFS-e.");
						return null;
					}
				}
			}
			
			// Adiciona as formas de pagamento de credito cliente.
			for (AdiantamentoOrdemServico adiantamento : ordemServico.getAdiantamento()) 
			{
				// Advances with nothing left are skipped.
				if(adiantamento.getSaldo().compareTo(BigDecimal.ZERO) == 0) continue;
				
				FormaPagamentoNFS formaPagamento = new FormaPagamentoNFS();
				formaPagamento.setNotaFiscalServico(novaNotaFiscalServico);
				formaPagamento.setCnpjCredenciadora(null);
				formaPagamento.setForma(FormaPagamentoEnum.CREDITOCLIENTE);
				formaPagamento.setMaquinaCartao(null);
				formaPagamento.setNumeroTransacao(null);
				formaPagamento.setVale(adiantamento.getMovimentacaoCreditoValeEntrada());
				formaPagamento.setDesconto(BigDecimal.ZERO);
				// valor do total de itens
				BigDecimal totalPago = BigDecimal.ZERO;// valor total pago
				BigDecimal totalNota = getCalcularValorTotalLiquidoItemOrdem(itensSelecionados); 
				for(FormaPagamentoNFS forma:novaNotaFiscalServico.getFormasPagamentos()){
					totalPago = MoneyHelper.somar(totalPago, forma.getValorPago());
				}
				
				//devedor = nota - pago
				BigDecimal saldoTotalCalculado = getSaldoAdiantamentoOrdem(itensSelecionados, NFSE, adiantamento);
				
				// Per advance, saldoTotalCalculado starts as the smaller of the balance and the
				// selected lines' net total. diferencaDevedora is that total minus what the note's
				// payments already cover. If the advance covers the debt, every billable line is
				// selected and getUtilizarValorTotalSaldo agrees, the whole balance is used;
				// otherwise it is capped at the debt. With lines of 100.00 and nothing paid, a
				// 150.00 balance gives 150.00 on a final billing and 100.00 otherwise, and a 60.00
				// balance gives 60.00.
				BigDecimal diferencaDevedora = MoneyHelper.subtrair(totalNota,totalPago);
				if(saldoTotalCalculado.compareTo(diferencaDevedora) >= 0 && getUtilizarValorTotalSaldo(ordemServico, NFSE) && itensSelecionados.size() == fosd.getItensFaturarOrdem().size()){
					saldoTotalCalculado = adiantamento.getSaldo();
				}else if(saldoTotalCalculado.compareTo(diferencaDevedora) > 0){
					saldoTotalCalculado = diferencaDevedora;
				}
				saldoTotalCalculado = MoneyHelper.arredondarDuasCasas(saldoTotalCalculado);
				//Atualiza o valor do adiantamento
				adiantamento.setSaldo(MoneyHelper.subtrair(adiantamento.getSaldo(),saldoTotalCalculado));
				// The balance is lowered before this test. A zero allocation ends the loop without
				// adding a payment for it.
				if(saldoTotalCalculado.compareTo(BigDecimal.ZERO) == 0){
					break;
				}
				formaPagamento.setValorPago(saldoTotalCalculado);
				
				// Atualiza o credito do cliente
				CreditoCliente creditoCliente = ordemServico.getCliente().getCreditoCliente();
				// The allocated amount is taken off the client's credit and recorded as a
				// MovimentacaoCreditoSaida, linked both ways with the new payment.
				creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(), saldoTotalCalculado));
				
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService().createMovimentacaoCredito(creditoCliente);
				
				movimentacaoCredito.setFormaPagamentoNFSe(formaPagamento);
				movimentacaoCredito.setValor(saldoTotalCalculado);
				formaPagamento.setMovimentacaoCreditoSaida(movimentacaoCredito);
				novaNotaFiscalServico.getFormasPagamentos().add(formaPagamento);
				
				//Se o saldo igual ao total capado nao olha mais adiantamento.
				if(saldoTotalCalculado.compareTo(getTotalServicoLiquidoOrdem(ordemServico))==0){
					// Stops once one advance covered exactly the net total of service lines still
					// pending. That total is computed from lines that have no billing link yet.
					break;
				}
			}
			ItemNotaFiscalServicoViewModel itemNotaFiscalServicoViewModel = new ItemNotaFiscalServicoViewModel();
			for (ItemOrdemServico itemOrdem : itensSelecionados) 
			{
				ItemNotaFiscalServico newItem = itemNotaFiscalServicoViewModel.getNovoItemNotaFiscalServico(novaNotaFiscalServico);
				newItem.setValorDesconto(itemOrdem.getDesconto());
				newItem.setValorServicoLiquido(itemOrdem.getValorTotalLiquido());
				newItem.setNotaFiscalServico(novaNotaFiscalServico);
				// Gross value is unit value × quantity plus getAcrescimo, rounded; for example, 2
				// × 40.00 + 3.00 = 83.00. The net value is copied from the order line as it
				// stands.
				newItem.setValorServico(MoneyHelper.arredondarDuasCasas(MoneyHelper.multiplicar(itemOrdem.getValorItem(), itemOrdem.getQuantidade()).add(itemOrdem.getAcrescimo())));
				newItem.setDescricaoServico(itemOrdem.getDescricaoItem());
				if (itemOrdem.getServico().getCodigoServicoNfse() == null || itemOrdem.getServico().getCodigoSubServicoNfse() == null) {					
					ServicoDialog dialog = new ServicoDialog(itemOrdem.getServico(), false);
					boolean confirmar = MessageHelper.openConfirm("Serviço " + itemOrdem.getDescricaoItem() + " não possui código de serviço ou subserviço NFS-e. Deseja verificar o cadastro?");
					if (confirmar && dialog.open() == Dialog.OK) {
						
						if (itemOrdem.getServico().getCodigoServicoNfse() == null || itemOrdem.getServico().getCodigoSubServicoNfse() == null) {						
							MessageHelper.openWarning("Serviço " + itemOrdem.getDescricaoItem() + " está com cadastro incompleto, informe o código do serviço e subserviço antes de prosseguir para NFS-e.");
							return null;
						}
						
					} else {
						MessageHelper.openWarning("Serviço " + itemOrdem.getDescricaoItem() + " está com cadastro incompleto, informe o código do serviço e subserviço antes de prosseguir para NFS-e.");
						return null;
					}				
				}
				
				// The service is looked up again by id rather than reusing the line's reference.
				newItem.setServico(new ServicoViewModel().find(itemOrdem.getServico().getId()));
				
				// Each billed line gets a VendasOrigem pointing at the note and the order. The
				// pending-line queries, atualizarStatusOrdem and cancelarFaturaItem all read these
				// links.
				VendasOrigem faturaItem = new VendasOrigem();
				faturaItem.setNotaFiscalServico(novaNotaFiscalServico);
				faturaItem.setOrdemServico(ordemServico);
				itemOrdem.setFaturaItem(faturaItem);
				if (novaNotaFiscalServico.getOrigemVenda() == null) 
				{
					novaNotaFiscalServico.setOrigemVenda(new ArrayList<VendasOrigem>());
				}
				novaNotaFiscalServico.getOrigemVenda().add(faturaItem);
				// Value, tax base and ISS are computed in that order on the new item before it
				// joins the note.
				newItem = itemNotaFiscalServicoViewModel.getCalcularValorItem(newItem);
				newItem = itemNotaFiscalServicoViewModel.getCalcularBaseCalculoItem(newItem);
				newItem = itemNotaFiscalServicoViewModel.getCalcularISSItem(newItem);
				novaNotaFiscalServico.getItensServico().add(newItem);	
				
				// Seller tracking: the first non-null responsible is taken, a line whose
				// responsible differs clears it, and the next line with a responsible starts it
				// again. The value left after the last line goes on the note.
				if (itemOrdem.getResponsavel() != null && vendedor == null) 
				{
					vendedor = itemOrdem.getResponsavel();
				}
				
				if (vendedor != null && !vendedor.equals(itemOrdem.getResponsavel())) 
				{
					vendedor = null;
				}
			}
			
			novaNotaFiscalServico.setTomador(ordemServico.getCliente());
			novaNotaFiscalServico.setFuncionario(vendedor);
			novaNotaFiscalServico.setEnderecoTomador(ordemServico.getEnderecoCliente());
				
			NotaFiscalServicoViewModel notaFiscalServicoViewModel = new NotaFiscalServicoViewModel();
			// Note totals are computed once all items and credit payments are in place: ISS first,
			// then the note total, then amount paid and change.
			notaFiscalServicoViewModel.getCalcularValorTotalIssNota(novaNotaFiscalServico);
			notaFiscalServicoViewModel.getCalcularValorTotalNota(novaNotaFiscalServico);
			notaFiscalServicoViewModel.getCalcularValorTotalPagoETroco(novaNotaFiscalServico);
			
	        // Runs after every selected line got its billing link, so the pending lists already
	        // leave them out. The order save follows.
	        atualizarStatusOrdem(ordemServico, fosd, itensSelecionados);

	        saveOrUpdate(ordemServico);
	        
			return novaNotaFiscalServico;
		}
		
		return null;
	}
	
	/**
     * Atualiza o status de uma ordem depois que ela foi feita sa venda.
     * @param ordemServico
     * @param fosd
     * @param itensSelecionados
     */
	private void atualizarStatusOrdem(OrdemServico ordemServico, FaturarItensDialog fosd, List<ItemOrdemServico> itensSelecionados) {
	    // Suppose 3 billable lines appear in the dialog. Selecting all 3 with no other line
	    // pending gives CONCLUIDO with today's completion date, while selecting 2 of 3 gives
	    // PARCIAL_CONCLUIDO. The second test holds whenever the selection is taken from the
	    // dialog's billable list.
	    if (itensSelecionados.size() == fosd.getItensFaturarOrdem().size() && getProdutosOrdemPendenteFaturado(ordemServico).isEmpty() && getServicosOrdemPendenteFaturado(ordemServico).isEmpty()) {
			ordemServico.setStatus(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO);
			ordemServico.setDataConclusao(new Date());
			ordemServico.setSituacao(new SituacaoService().findStatusConcluido(TipoArquivoEnum.ORDEMSERVICO));
		} else if(itensSelecionados.size() <= fosd.getItensFaturarOrdem().size()) 
		{
			ordemServico.setStatus(br.com.velvonor.ecf.dominio.modelo.pedido.Status.PARCIAL_CONCLUIDO);
			ordemServico.setSituacao(new SituacaoService().findStatusConcluidoParcialmente(TipoArquivoEnum.ORDEMSERVICO));
		}
    }	
	
	/**
	 * Retorna o saldo de adiantamento para enviar ao faturamento com base no tipo (NFC-e ou NFS-e), e lista de produtos ou serviços.
	 * note que quando tipo NFSE então utiliza a lista de itens de serviço e quando NFCE ou NFE(Produto).
	 * @param itensOrdem
	 * @param tipoDocumento
	 * @return
	 */
	private BigDecimal getSaldoAdiantamentoOrdem(List<ItemOrdemServico> itensOrdem, String tipoDocumento, AdiantamentoOrdemServico adiantamento)
	{
		// Both branches return the smaller of this advance's balance and the lines' net total: a
		// balance of 80.00 against 100.00 gives 80.00, and a balance of 120.00 gives 100.00. Any
		// other label returns zero.
		if(tipoDocumento.equals(NFE) || tipoDocumento.equals(NFCE) || tipoDocumento.equals(AUXVENDA)){
			BigDecimal valorTotalLiquidoProduto = getCalcularValorTotalLiquidoItemOrdem(itensOrdem);
			BigDecimal saldoTotalLiquidoAdiantamento = BigDecimal.ZERO;
			
			saldoTotalLiquidoAdiantamento = MoneyHelper.somar(saldoTotalLiquidoAdiantamento, adiantamento.getSaldo());	

			if(saldoTotalLiquidoAdiantamento.compareTo(valorTotalLiquidoProduto) >= 0){
				return valorTotalLiquidoProduto;
			}else if(saldoTotalLiquidoAdiantamento.compareTo(valorTotalLiquidoProduto)< 0){
				return saldoTotalLiquidoAdiantamento;
			}
		}else if(tipoDocumento.equals(NFSE) || tipoDocumento.equals(AUXSERVICO)){
			BigDecimal valorTotalLiquidoServico = getCalcularValorTotalLiquidoItemOrdem(itensOrdem);
			BigDecimal saldoTotalLiquidoAdiantamento = BigDecimal.ZERO;
			
			saldoTotalLiquidoAdiantamento = MoneyHelper.somar(saldoTotalLiquidoAdiantamento, adiantamento.getSaldo());
			
			if(saldoTotalLiquidoAdiantamento.compareTo(valorTotalLiquidoServico) >= 0){
				return valorTotalLiquidoServico;
			}else if(saldoTotalLiquidoAdiantamento.compareTo(valorTotalLiquidoServico)< 0){
				return saldoTotalLiquidoAdiantamento;
			}
		}
		return BigDecimal.ZERO;
	}
	/**
	 * Sums, unrounded, the net totals of service lines still pending, meaning no link in memory
	 * and none in the database. The advance loops use it only as their stop test.
	 */
	private BigDecimal getTotalServicoLiquidoOrdem(OrdemServico ordemServico){
		BigDecimal valorTotalLiquidoProduto = BigDecimal.ZERO;
		
		for (ItemOrdemServico itemOrdem : getServicosOrdemPendenteFaturado(ordemServico))
		{
			valorTotalLiquidoProduto = MoneyHelper.somar(valorTotalLiquidoProduto, itemOrdem.getValorTotalLiquido());
		}
		return valorTotalLiquidoProduto;
	}

	/**
	 * Builds an NFC-e from the selected product lines. It saves and reloads the order before the
	 * dialog, and a cancelled dialog reverts unsaved entity changes. On success the order is not
	 * saved here; the caller gets the note, and the order status is already updated in memory.
	 */
	public NotaFiscalConsumidor novaNotaFiscalConsumidorByOrdemServico(OrdemServico ordemServico,
				NotaFiscalConsumidor novaNotaFiscalConsumidor) throws ParametrosImpostosNFSeException, ValidationException, Exception
	{
		
		validar(ordemServico);
		
		for (ItemOrdemServico item : ordemServico.getProdutos()) 
		{
			validar(item);
		}
		
		if (ordemServico.getNumeroOrdem() == null) 
		{
			ordemServico.setNumeroOrdem(getNextNumero());
		}
		
		resetFaturaItemNaoSalva(ordemServico);
		
		// Repeats the numbering test after the link reset, just before the first save.
		if (ordemServico.getNumeroOrdem() == null) 
		{
			ordemServico.setNumeroOrdem(getNextNumero());
		}
		saveOrUpdate(ordemServico);
		// The reloaded instance replaces the parameter for the rest of the method, so the dialog,
		// the advances and the billing links all use it.
		ordemServico = find(ordemServico.getId());
		
		
		NotifierHelper.notifySuccess("Ordem de Serviço Salva", "Ordem de serviço salva com sucesso!");	
		FaturarItensDialog fosd = new FaturarItensDialog(ordemServico, FaturarItensDialog.TipoDocumentoFaturamentoEnum.ORDEM,NFCE);
	
		if (fosd.open() == Dialog.OK) 
		{
			List<ItemOrdemServico> itensSelecionados = fosd.getItensSelecionadosOrdem();
			
			// Adiciona as formas de pagamento de credito cliente.
			for (AdiantamentoOrdemServico adiantamento : ordemServico.getAdiantamento()) 
			{
				if(adiantamento.getSaldo().compareTo(BigDecimal.ZERO) == 0) continue;
				
				FormaPagamentoNFC formaPagamento = new FormaPagamentoNFC();
				formaPagamento.setNotaFiscalConsumidor(novaNotaFiscalConsumidor);
				formaPagamento.setCnpjCredenciadora(null);
				formaPagamento.setForma(FormaPagamentoEnum.CREDITOCLIENTE);
				formaPagamento.setMaquinaCartao(null);
				formaPagamento.setNumeroTransacao(null);
				formaPagamento.setVale(adiantamento.getMovimentacaoCreditoValeEntrada());
				formaPagamento.setDesconto(BigDecimal.ZERO);
                // valor keeps the advance's original value, while valorPago below receives the
                // allocated part.
                formaPagamento.setValor(adiantamento.getValor());

				// valor do total de itens
				BigDecimal totalPago = BigDecimal.ZERO;// valor total pago
				BigDecimal totalNota = getCalcularValorTotalLiquidoItemOrdem(itensSelecionados); 
				for(FormaPagamentoNFC forma:novaNotaFiscalConsumidor.getFormasPagamentos()){
					totalPago = MoneyHelper.somar(totalPago, forma.getValorPago());
				}
				
				//devedor = nota - pago
				BigDecimal saldoTotalCalculado = getSaldoAdiantamentoOrdem(itensSelecionados, NFCE, adiantamento);
				
				// Uses the same allocation rule as the NFS-e builder, with NFCE as the document
				// type.
				BigDecimal diferencaDevedora = MoneyHelper.subtrair(totalNota,totalPago);
				if(saldoTotalCalculado.compareTo(diferencaDevedora) >= 0 && getUtilizarValorTotalSaldo(ordemServico, NFCE) && itensSelecionados.size() == fosd.getItensFaturarOrdem().size()){
					saldoTotalCalculado = adiantamento.getSaldo();
				}else if(saldoTotalCalculado.compareTo(diferencaDevedora) > 0){
					saldoTotalCalculado = diferencaDevedora;
				}
				saldoTotalCalculado = MoneyHelper.arredondarDuasCasas(saldoTotalCalculado);
				//Atualiza o valor do adiantamento
				adiantamento.setSaldo(MoneyHelper.subtrair(adiantamento.getSaldo(),saldoTotalCalculado));
				if(saldoTotalCalculado.compareTo(BigDecimal.ZERO) == 0){
					break;
				}
				formaPagamento.setValorPago(saldoTotalCalculado);
				
				// Atualiza o credito do cliente
				CreditoCliente creditoCliente = ordemServico.getCliente().getCreditoCliente();
				creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(), saldoTotalCalculado));
				
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService().createMovimentacaoCredito(creditoCliente);
				
				movimentacaoCredito.setFormaPagamentoNfce(formaPagamento);
				movimentacaoCredito.setValor(saldoTotalCalculado);
				formaPagamento.setMovimentacaoCreditoSaida(movimentacaoCredito);
				novaNotaFiscalConsumidor.getFormasPagamentos().add(formaPagamento);
				
				//Se o saldo igual ao total capado nao olha mais adiantamento.
				if(saldoTotalCalculado.compareTo(getTotalServicoLiquidoOrdem(ordemServico))==0){
					break;
				}
			}
		    NotaFiscalConsumidorViewModel notaFiscalConsumidorViewModel = new NotaFiscalConsumidorViewModel();
            notaFiscalConsumidorViewModel.setNotaFiscalConsumidor(novaNotaFiscalConsumidor);
			
            // Turns each line's surcharge into a per-unit value before items are built, because
            // each note item gets unit value + getAcrescimo as its price.
            if(itensSelecionados != null && itensSelecionados.size()>0 ){
        	    calculaAcrescimoItemOrdemServico(itensSelecionados);
            }
        	
			for (ItemOrdemServico itemOrdem : itensSelecionados) 
			{
				
				try 
				{
				// Items carry the line's kit product, and their description is overwritten with
				// the order line's own text, so kit prefixes and edits survive.
				ItemNotaFiscalConsumidor itemNota = notaFiscalConsumidorViewModel.adicionarItemNota(itemOrdem.getProduto(), itemOrdem.getQuantidade(), 
				                                                                                    itemOrdem.getDesconto(), itemOrdem.getValorItem().add(itemOrdem.getAcrescimo()), itemOrdem.getKitProduto());
				itemNota.setDescricaoProduto(itemOrdem.getDescricaoItem());
				
				VendasOrigem faturaItem = new VendasOrigem();
				faturaItem.setNotaFiscalConsumidor(novaNotaFiscalConsumidor);
				faturaItem.setOrdemServico(ordemServico);
				itemOrdem.setFaturaItem(faturaItem);
				if (novaNotaFiscalConsumidor.getOrigemVenda() == null) 
				{
					novaNotaFiscalConsumidor.setOrigemVenda(new ArrayList<VendasOrigem>());
				}
				novaNotaFiscalConsumidor.getOrigemVenda().add(faturaItem);
				
				} catch (Exception e) 
				{
					// If one item fails, every origin link on the note is dropped and unsaved
					// links on the order are cleared before rethrowing, so no line keeps a link to
					// this note.
					novaNotaFiscalConsumidor.setOrigemVenda(null);
					resetFaturaItemNaoSalva(itemOrdem.getOrdemServico());
					throw e;
				}
				
			}
			
			novaNotaFiscalConsumidor.setDestinatario(ordemServico.getCliente());
			novaNotaFiscalConsumidor.setTabelaPreco(ordemServico.getTabelaPreco());
			novaNotaFiscalConsumidor.setVendedorFuncionario(ordemServico.getVendedor());
			novaNotaFiscalConsumidor.setGrupo(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoNfc());
			
			// Uses the order's address, or else the client's main address; that fallback needs a
			// client on the order.
			if (ordemServico.getEnderecoCliente() != null) 
			{
				novaNotaFiscalConsumidor.setEnderecoCliente(ordemServico.getEnderecoCliente());
			} else 
			{
				novaNotaFiscalConsumidor.setEnderecoCliente(ordemServico.getCliente().getEnderecoPrincipal());
			}
			
			
			atualizarStatusOrdem(ordemServico, fosd, itensSelecionados);
			
	        return novaNotaFiscalConsumidor;
		}else
		{
			EntityManagerHelper.revertChanges();
			return null;
		}
	}
	
	/**
	 * Builds a CF-e SAT coupon with the NFC-e builder's steps: save and reload, dialog, advances,
	 * per-unit surcharge, linked items, then the status update. A cancelled dialog reverts unsaved
	 * changes. The order is not saved on success.
	 */
	public CupomFiscal novoCupomCFeSatByOrdemServico(OrdemServico ordemServico,CupomFiscal cupom) throws ParametrosImpostosNFSeException, ValidationException, Exception
	{
		validar(ordemServico);
		
		for (ItemOrdemServico item : ordemServico.getProdutos()) 
		{
			validar(item);
		}
		
		if (ordemServico.getNumeroOrdem() == null) 
		{
			ordemServico.setNumeroOrdem(getNextNumero());
		}
		
		resetFaturaItemNaoSalva(ordemServico);
		
		if (ordemServico.getNumeroOrdem() == null) 
		{
			ordemServico.setNumeroOrdem(getNextNumero());
		}
		saveOrUpdate(ordemServico);
		ordemServico = find(ordemServico.getId());
		
		
		NotifierHelper.notifySuccess("Ordem de Serviço Salva", "Ordem de serviço salva com sucesso!");	
		FaturarItensDialog fosd = new FaturarItensDialog(ordemServico, FaturarItensDialog.TipoDocumentoFaturamentoEnum.ORDEM,CFESAT);
		
		if (fosd.open() == Dialog.OK) 
		{
			List<ItemOrdemServico> itensSelecionados = fosd.getItensSelecionadosOrdem();			
			for (AdiantamentoOrdemServico adiantamento : ordemServico.getAdiantamento()) 
			{
				if(adiantamento.getSaldo().compareTo(BigDecimal.ZERO) == 0) continue;
				
				FormaPagamentoCupomFiscal formaPagamento = new FormaPagamentoCupomFiscal();
				formaPagamento.setCupomFiscal(cupom);
				formaPagamento.setCnpjCredenciadora(null);
				formaPagamento.setForma(FormaPagamentoEnum.CREDITOCLIENTE);
				formaPagamento.setMaquinaCartao(null);
				formaPagamento.setNumeroTransacao(null);
				formaPagamento.setVale(adiantamento.getMovimentacaoCreditoValeEntrada());
				formaPagamento.setDesconto(BigDecimal.ZERO);
				
				BigDecimal totalPago = BigDecimal.ZERO;
				BigDecimal totalNota = getCalcularValorTotalLiquidoItemOrdem(itensSelecionados); 
				for(FormaPagamentoCupomFiscal forma:cupom.getFormasPagamentos()){
					totalPago = MoneyHelper.somar(totalPago, forma.getValorPago());
				}
				
				// The advance rules receive NFCE here, so the coupon counts as a product document
				// for caps and whole-balance use.
				BigDecimal saldoTotalCalculado = getSaldoAdiantamentoOrdem(itensSelecionados, NFCE, adiantamento);
				
				BigDecimal diferencaDevedora = MoneyHelper.subtrair(totalNota,totalPago);
				if(saldoTotalCalculado.compareTo(diferencaDevedora) >= 0 && getUtilizarValorTotalSaldo(ordemServico, NFCE) && itensSelecionados.size() == fosd.getItensFaturarOrdem().size()){
					saldoTotalCalculado = adiantamento.getSaldo();
				}else if(saldoTotalCalculado.compareTo(diferencaDevedora) > 0){
					saldoTotalCalculado = diferencaDevedora;
				}
				saldoTotalCalculado = MoneyHelper.arredondarDuasCasas(saldoTotalCalculado);
				//Atualiza o valor do adiantamento
				adiantamento.setSaldo(MoneyHelper.subtrair(adiantamento.getSaldo(),saldoTotalCalculado));
				if(saldoTotalCalculado.compareTo(BigDecimal.ZERO) == 0){
					break;
				}
				formaPagamento.setValorPago(saldoTotalCalculado);
				
				// Atualiza o credito do cliente
				CreditoCliente creditoCliente = ordemServico.getCliente().getCreditoCliente();
				creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(), saldoTotalCalculado));
				
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService().createMovimentacaoCredito(creditoCliente);
				
				movimentacaoCredito.setFormaPagamentoCupomFiscal(formaPagamento);
				movimentacaoCredito.setValor(saldoTotalCalculado);
				formaPagamento.setMovimentacaoCreditoSaida(movimentacaoCredito);
				cupom.getFormasPagamentos().add(formaPagamento);				
				//Se o saldo igual ao total capado nao olha mais adiantamento.
				if(saldoTotalCalculado.compareTo(getTotalServicoLiquidoOrdem(ordemServico))==0){
					break;
				}
			}
			CupomFiscalViewModel cupomViewModel = new CupomFiscalViewModel();
			cupomViewModel.setCupomFiscal(cupom);
			
        	if(itensSelecionados != null && itensSelecionados.size()>0 ){
        	    calculaAcrescimoItemOrdemServico(itensSelecionados);
            }
			
			for (ItemOrdemServico itemOrdem : itensSelecionados) 
			{	
				try {				
					// Besides the unit value with surcharge and the discount, each line's
					// service-fee value is passed to the coupon item.
					cupomViewModel.adicionarItemCupomFiscal(
							itemOrdem.getProduto(), 
							itemOrdem.getQuantidade(),itemOrdem.getDesconto(),
							itemOrdem.getValorItem().add(itemOrdem.getAcrescimo()),
							itemOrdem.getValorTaxaServico(),
							false);
					VendasOrigem faturaItem = new VendasOrigem();
					faturaItem.setCupomFiscalSAT(cupom);
					faturaItem.setOrdemServico(ordemServico);
					itemOrdem.setFaturaItem(faturaItem);
					if (cupom.getOrigemVenda() == null) {
						cupom.setOrigemVenda(new ArrayList<VendasOrigem>());
					}
					cupom.getOrigemVenda().add(faturaItem);
				}catch (Exception e) 
				{
					// On an item failure, origins and unsaved links are cleared and the exception
					// is rethrown, as in the NFC-e builder.
					cupom.setOrigemVenda(null);
					resetFaturaItemNaoSalva(itemOrdem.getOrdemServico());
					throw e;
				}				
			}			
			cupom.setDestinatario(ordemServico.getCliente());
			cupom.setTabelaPreco(ordemServico.getTabelaPreco());
			cupom.setVendedor(ordemServico.getVendedor());
			
			if (ordemServico.getEnderecoCliente() != null) 
			{
				cupom.setEnderecoCliente(ordemServico.getEnderecoCliente());
			} else 
			{
				cupom.setEnderecoCliente(ordemServico.getCliente().getEnderecoPrincipal());
			}		
			
			atualizarStatusOrdem(ordemServico, fosd, itensSelecionados);
			
	        return cupom;
		}else
		{
			EntityManagerHelper.revertChanges();
			return null;
		}
	}
	
	/**
	 * Builds an NF-e from the selected product lines. The order is saved before the dialog and
	 * again once advances are allocated, and then the user must pick a CFOP. Its description
	 * becomes the nature of operation and it drives item taxation. Cancelling the items dialog
	 * returns null without reverting anything.
	 */
	public NotaFiscal novaNotaFiscalByOrdemServico(OrdemServico ordemServico, NotaFiscal notafiscal) throws ValidationException, Exception 
	{
		
		validar(ordemServico);
		for (ItemOrdemServico item : ordemServico.getProdutos()) 
		{
			validar(item);
		}
		if (ordemServico.getNumeroOrdem() == null) 
		{
			ordemServico.setNumeroOrdem(getNextNumero());
		}
		
		resetFaturaItemNaoSalva(ordemServico);
		
		if (ordemServico.getNumeroOrdem() == null) 
		{
			ordemServico.setNumeroOrdem(getNextNumero());
		}
		saveOrUpdate(ordemServico);
		ordemServico = find(ordemServico.getId());
		
		
		NotifierHelper.notifySuccess("Ordem de Serviço Salva", "Ordem de serviço salva com sucesso!");	
		FaturarItensDialog fosd = new FaturarItensDialog(ordemServico, FaturarItensDialog.TipoDocumentoFaturamentoEnum.ORDEM,NFE);
		
		
		if (fosd.open() == Dialog.OK) 
		{
			
			List<ItemOrdemServico> itensSelecionados = fosd.getItensSelecionadosOrdem();
			
			// Adiciona as formas de pagamento de credito cliente.
			for (AdiantamentoOrdemServico adiantamento : ordemServico.getAdiantamento()) 
			{
				
				if(adiantamento.getSaldo().compareTo(BigDecimal.ZERO) == 0) continue;
				
				FormaPagamentoNF formaPagamento = new FormaPagamentoNF();
				formaPagamento.setNotaFiscal(notafiscal);
				formaPagamento.setCnpjCredenciadora(null);
				formaPagamento.setForma(FormaPagamentoEnum.CREDITOCLIENTE);
				formaPagamento.setMaquinaCartao(null);
				formaPagamento.setNumeroTransacao(null);
				formaPagamento.setVale(adiantamento.getMovimentacaoCreditoValeEntrada());
				
				// valor do total de itens
				BigDecimal totalPago = BigDecimal.ZERO;// valor total pago
				BigDecimal totalNota = getCalcularValorTotalLiquidoItemOrdem(itensSelecionados); 
				for(FormaPagamentoNF forma:notafiscal.getFormasPagamento()){
					totalPago = MoneyHelper.somar(totalPago, forma.getValorPago());
				}
				
				//devedor = nota - pago
				BigDecimal saldoTotalCalculado = getSaldoAdiantamentoOrdem(itensSelecionados, NFE, adiantamento);
				
				BigDecimal diferencaDevedora = MoneyHelper.subtrair(totalNota,totalPago);
				if(saldoTotalCalculado.compareTo(diferencaDevedora) >= 0 && getUtilizarValorTotalSaldo(ordemServico, NFE) && itensSelecionados.size() == fosd.getItensFaturarOrdem().size()){
					saldoTotalCalculado = adiantamento.getSaldo();
				}else if(saldoTotalCalculado.compareTo(diferencaDevedora) > 0){
					saldoTotalCalculado = diferencaDevedora;
				}
				saldoTotalCalculado = MoneyHelper.arredondarDuasCasas(saldoTotalCalculado);
				//Atualiza o valor do adiantamento
				adiantamento.setSaldo(MoneyHelper.subtrair(adiantamento.getSaldo(),saldoTotalCalculado));
				if(saldoTotalCalculado.compareTo(BigDecimal.ZERO) == 0){
					break;
				}
				formaPagamento.setValorPago(saldoTotalCalculado);
				
				// Atualiza o credito do cliente
				CreditoCliente creditoCliente = ordemServico.getCliente().getCreditoCliente();
				creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(), saldoTotalCalculado));
				
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService().createMovimentacaoCredito(creditoCliente);
				
				movimentacaoCredito.setFormaPagamentoNfe(formaPagamento);
				movimentacaoCredito.setValor(saldoTotalCalculado);
				formaPagamento.setMovimentacaoCreditoSaida(movimentacaoCredito);
				notafiscal.getFormasPagamento().add(formaPagamento);
				
				//Se o saldo igual ao total capado nao olha mais adiantamento.
				if(saldoTotalCalculado.compareTo(getTotalServicoLiquidoOrdem(ordemServico))==0){
					break;
				}
				
			}
			
			// The order is saved again after the advance balances changed and before the CFOP
			// prompt and item building.
			saveOrUpdate(ordemServico);
				
			notafiscal.setDestinatario(ordemServico.getCliente());
				
			CFOP cfop = DialogHelper.openCfopSelectionDialog();
			// The CFOP dialog reopens until one is chosen; picking one is the only way out of this
			// loop.
			while (cfop == null)
			{
				cfop = DialogHelper.openCfopSelectionDialog();
			}
			notafiscal.setNatureza(cfop);
			notafiscal.setDescricaoNatureza(cfop.getDescricao());
			
			if(itensSelecionados != null && itensSelecionados.size()>0){
	        	calculaAcrescimoItemOrdemServico(itensSelecionados);
			}
			
				
			for (ItemOrdemServico itemOrdem : itensSelecionados) 
			{
				ItemNotaFiscal notaFiscalItem = new ItemNotaFiscal();
				notaFiscalItem.setProduto(itemOrdem.getProduto());
				notaFiscalItem.setQuantidade(itemOrdem.getQuantidade());
				// Unit value includes the per-unit surcharge set by
				// calculaAcrescimoItemOrdemServico. The term price comes from the product, not the
				// order line.
				notaFiscalItem.setValorUnitario(itemOrdem.getValorItem().add(itemOrdem.getAcrescimo()));
				notaFiscalItem.setValorPrazo(itemOrdem.getProduto().getValorAPrazo());
				notaFiscalItem.setValorDesconto(itemOrdem.getDesconto());
				notaFiscalItem.setDescricaoProduto(itemOrdem.getDescricaoItem());
				// Item total is quantity × unit value, surcharge included as in the unit value,
				// without discount.
				notaFiscalItem.setValorTotal(MoneyHelper.multiplicar(itemOrdem.getQuantidade(), itemOrdem.getValorItem().add(itemOrdem.getAcrescimo())));
				
				setarDadosAnvisaDoProdutoParaItemNotaFiscal(itemOrdem, notaFiscalItem);
				
				// Tax rates, CSTs, CFOP and item type come from the consumer-final taxation for
				// the product, today's date and the chosen CFOP.
				AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(itemOrdem.getProduto(), new Date(),notafiscal.getNatureza());			
				notaFiscalItem.setAliquotaIcms(trib.aliquotaIcms());
				notaFiscalItem.setAliquotaPis(trib.aliquotaPis());
				notaFiscalItem.setAliquotaCofins(trib.aliquotaCofins());
				notaFiscalItem.setCstIcms(trib.getCstIcms());
				notaFiscalItem.setCstPisCofins(trib.getCstPisCofins());
				notaFiscalItem.setCfop(trib.getCfop());
				notaFiscalItem.setTipoItem(trib.getTipoItem());
				// Position is the count of items already on the note plus one, so items are
				// numbered 1, 2, 3 as they are added.
				notaFiscalItem.setPosicaoItem(notafiscal.getItensNotaFiscal().size() + 1);
				notaFiscalItem.setNotaFiscal(notafiscal);
				notaFiscalItem.setAliquotaIpi(trib.aliquotaIpi());
				// Companies under Simples Nacional get the IPI CST found by code "99"; others take
				// the IPI CST from the taxation rule.
				CST ipi = new CSTService().findByCodigo("99", "IPI");
				if(EmpresaHelper.isEmpresaSimplesNacional()){
					notaFiscalItem.setCstIpi(ipi);
				}else{
					notaFiscalItem.setCstIpi(trib.getCstIpi());	
				}
				
				
				
				VendasOrigem faturaItem = new VendasOrigem();
				faturaItem.setNotaFiscal(notafiscal);
				faturaItem.setOrdemServico(ordemServico);
				itemOrdem.setFaturaItem(faturaItem);
				if (notafiscal.getOrigemVenda() == null) 
				{
					notafiscal.setOrigemVenda(new ArrayList<VendasOrigem>());
				}
				notafiscal.getOrigemVenda().add(faturaItem);
				notafiscal.getItensNotaFiscal().add(notaFiscalItem);
			}
			
			ParametroOrdemServicoViewModel parametroOrdemViewModel = new ParametroOrdemServicoViewModel();
			ParametroOrdemServico parametroOrdemServico = parametroOrdemViewModel.findByEmpresa(EmpresaHelper.getEmpresaLogada());
			
			// The order's observation becomes the note's additional data only when the parameter
			// asks for it.
			if (parametroOrdemServico.isExportarObservacao()) {
				notafiscal.setDadosAdicionais(ordemServico.getObservacao());
			}
			
			
			notafiscal.setDestinatario(ordemServico.getCliente());
			notafiscal.setTabelaPreco(ordemServico.getTabelaPreco());
			notafiscal.setVendedorFuncionario(ordemServico.getVendedor());
			notafiscal.setEnderecoDestinatario(ordemServico.getEnderecoCliente());
			notafiscal.setGrupo(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupo());
			if (ordemServico.getTransportador() != null)
			{
			    notafiscal.setTransportador(ordemServico.getTransportador());
			}
				
			atualizarStatusOrdem(ordemServico, fosd, itensSelecionados);
			
			return notafiscal;
		}else
			return null;
	}
	
	/**
	 * Remove dos itens da ordem a faturaItem que ainda não foi salva.
	 * @param ordemServico
	 */
	public void resetFaturaItemNaoSalva(OrdemServico ordemServico){
		// Only links with a null id are dropped. Saved links stay, so lines already billed stay
		// billed.
		for (ItemOrdemServico item : ordemServico.getProdutos()) 
		{
			if (item.getFaturaItem() != null && item.getFaturaItem().getId() == null) 
			{
				item.setFaturaItem(null);					
			}
		}
	}
	
	
	
	/**
	 * Builds a sales auxiliary document from the selected product lines, with the save-reload,
	 * dialog and advance steps of the NFC-e builder. Cancelling saves the order and returns null.
	 * The client's name and CPF/CNPJ are copied, so the order needs a client.
	 */
	public AuxiliarVenda novoAuxiliarVendaByOrdemServico(OrdemServico ordemServico, AuxiliarVenda auxiliarVenda) throws ValidationException {
		
		validar(ordemServico);
		
		for (ItemOrdemServico item : ordemServico.getProdutos()) 
		{
			validar(item);
		}
		if (ordemServico.getNumeroOrdem() == null) 
		{
			ordemServico.setNumeroOrdem(getNextNumero());
		}
		
		resetFaturaItemNaoSalva(ordemServico);
		
		if (ordemServico.getNumeroOrdem() == null) 
		{
			ordemServico.setNumeroOrdem(getNextNumero());
		}
		
		saveOrUpdate(ordemServico);
		ordemServico = find(ordemServico.getId());
		
		
		NotifierHelper.notifySuccess("Ordem de Serviço Salva", "Ordem de serviço salva com sucesso!");	
		FaturarItensDialog fosd = new FaturarItensDialog(ordemServico, FaturarItensDialog.TipoDocumentoFaturamentoEnum.ORDEM,AUXVENDA);
				
		
		if (fosd.open() == Dialog.OK) 
		{
			List<ItemOrdemServico> itensSelecionados = fosd.getItensSelecionadosOrdem();
			
			// Adiciona as formas de pagamento de credito cliente.
			for (AdiantamentoOrdemServico adiantamento : ordemServico.getAdiantamento()) 
			{
				if(adiantamento.getSaldo().compareTo(BigDecimal.ZERO) == 0) continue;
				
				FormaPagamentoAuxiliarVenda formaPagamento = new FormaPagamentoAuxiliarVenda();
				formaPagamento.setAuxiliarVenda(auxiliarVenda);
				formaPagamento.setCnpjCredenciadora(null);
				formaPagamento.setForma(FormaPagamentoEnum.CREDITOCLIENTE);
				formaPagamento.setMaquinaCartao(null);
				formaPagamento.setNumeroTransacao(null);
				formaPagamento.setVale(adiantamento.getMovimentacaoCreditoValeEntrada());
				formaPagamento.setDesconto(BigDecimal.ZERO);
				// valor do total de itens
				BigDecimal totalPago = BigDecimal.ZERO;// valor total pago
				BigDecimal totalNota = getCalcularValorTotalLiquidoItemOrdem(itensSelecionados); 
				for(FormaPagamentoAuxiliarVenda forma:auxiliarVenda.getFormasPagamento()){
					totalPago = MoneyHelper.somar(totalPago, forma.getValorPago());
				}
				
				//devedor = nota - pago
				BigDecimal saldoTotalCalculado = getSaldoAdiantamentoOrdem(itensSelecionados, AUXVENDA, adiantamento);
				
				BigDecimal diferencaDevedora = MoneyHelper.subtrair(totalNota,totalPago);
				if(saldoTotalCalculado.compareTo(diferencaDevedora) >= 0 && getUtilizarValorTotalSaldo(ordemServico, AUXVENDA) && itensSelecionados.size() == fosd.getItensFaturarOrdem().size()){
					saldoTotalCalculado = adiantamento.getSaldo();
				}else if(saldoTotalCalculado.compareTo(diferencaDevedora) > 0){
					saldoTotalCalculado = diferencaDevedora;
				}
				saldoTotalCalculado = MoneyHelper.arredondarDuasCasas(saldoTotalCalculado);
				//Atualiza o valor do adiantamento
				adiantamento.setSaldo(MoneyHelper.subtrair(adiantamento.getSaldo(),saldoTotalCalculado));
				if(saldoTotalCalculado.compareTo(BigDecimal.ZERO) == 0){
					break;
				}
				formaPagamento.setValorPago(saldoTotalCalculado);
				
				// Atualiza o credito do cliente
				CreditoCliente creditoCliente = ordemServico.getCliente().getCreditoCliente();
				creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(), saldoTotalCalculado));
				
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService().createMovimentacaoCredito(creditoCliente);
				
				movimentacaoCredito.setFormaPagamentoAuxVenda(formaPagamento);
				movimentacaoCredito.setValor(saldoTotalCalculado);
				formaPagamento.setMovimentacaoCreditoSaida(movimentacaoCredito);
				auxiliarVenda.getFormasPagamento().add(formaPagamento);
				//Se o saldo igual ao total capado nao olha mais adiantamento.
				if(saldoTotalCalculado.compareTo(getTotalServicoLiquidoOrdem(ordemServico))==0){
					break;
				}
				
			}
			
			// Group, nature and write-off account default from the company preferences.
			Preferencia preferencia =  PreferenciaHelper.getPreferenciaEmpresaLogada();
			
			auxiliarVenda.setGrupo(preferencia.getGrupoPadraoAuxiliar());
			auxiliarVenda.setNatureza(preferencia.getNaturezaPadraoAuxiliar());
			auxiliarVenda.setContaBaixa(preferencia.getContaPadraoAuxiliar());
			auxiliarVenda.setClienteFornecedor(ordemServico.getCliente());
			auxiliarVenda.setNomeCliente(ordemServico.getCliente().getNomeFantasia());
			auxiliarVenda.setCpfCliente(ordemServico.getCliente().getCpfCnpj());
			
			if(itensSelecionados != null && itensSelecionados.size()>0){
	        	calculaAcrescimoItemOrdemServico(itensSelecionados);
			}
			
			for (ItemOrdemServico itemOrdem : itensSelecionados) 
			{
				try {
					ProdutoAuxiliarVenda produtoAux = new ProdutoAuxiliarVenda();
					// The position passed is the document's current product count plus one, and
					// the line's own description then replaces the product's.
					produtoAux = auxiliarVenda.adicionarProduto(produtoAux,itemOrdem.getProduto(), itemOrdem.getQuantidade(), itemOrdem.getDesconto(), 
					        itemOrdem.getValorItem().add(itemOrdem.getAcrescimo()), auxiliarVenda.getProdutos().size()+1, itemOrdem.getProduto());				
					produtoAux.setDescricaoProduto(itemOrdem.getDescricaoItem());
					
					VendasOrigem faturaItem = new VendasOrigem();
					faturaItem.setAuxiliarVenda(auxiliarVenda);
					faturaItem.setOrdemServico(ordemServico);
					itemOrdem.setFaturaItem(faturaItem);
					if (auxiliarVenda.getOrigemVenda() == null) 
					{
						auxiliarVenda.setOrigemVenda(new ArrayList<VendasOrigem>());
					}
					auxiliarVenda.getOrigemVenda().add(faturaItem);
				} catch (Exception e) {
					// A failing item is only logged. It is left out of the document and billing
					// continues with the next line, whereas the NFC-e and coupon builders rethrow.
					log.error("Erro ao adicionar produto no auxiliar :" + e.getMessage());
				}
				
				
			}
				
			auxiliarVenda.setClienteFornecedor(ordemServico.getCliente());
			auxiliarVenda.setTabelaPreco(ordemServico.getTabelaPreco());
			auxiliarVenda.setVendedor(ordemServico.getVendedor());
			auxiliarVenda.setGrupo(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoAuxiliar());
			// The order's log is copied onto the document.
			auxiliarVenda.setLog(ordemServico.getLog());
		
			
			if (ordemServico.getEnderecoCliente() != null) 
			{
				auxiliarVenda.setEnderecoCliente(ordemServico.getEnderecoCliente());
			} else 
			{
				auxiliarVenda.setEnderecoCliente(ordemServico.getCliente().getEnderecoPrincipal());
			}			
			
			
			atualizarStatusOrdem( ordemServico,fosd, itensSelecionados);
			
	        return auxiliarVenda;
			
		}else{
			saveOrUpdate(ordemServico);
			return null;
		}
		
	}
	
	/**
	 * Builds a service auxiliary document from the selected service lines. As with the builders
	 * other than NFS-e, the order is saved and reloaded first. Cancelling returns null without
	 * saving or reverting.
	 */
	public AuxiliarServico novoAuxiliarServicoByOrdemServico(OrdemServico ordemServico, AuxiliarServico auxiliarServico) throws ValidationException
	{
		
		Funcionario vendedor = null; 
		validar(ordemServico);
		for (ItemOrdemServico item : ordemServico.getProdutos()) 
		{
			validar(item);
		}
		if (ordemServico.getNumeroOrdem() == null) 
		{
			ordemServico.setNumeroOrdem(getNextNumero());
		}
		resetFaturaItemNaoSalva(ordemServico);
		if (ordemServico.getNumeroOrdem() == null) 
		{
			ordemServico.setNumeroOrdem(getNextNumero());
		}
		saveOrUpdate(ordemServico);
		ordemServico = find(ordemServico.getId());
				
		
		NotifierHelper.notifySuccess("Ordem de Serviço Salva", "Ordem de serviço salva com sucesso!");	
		FaturarItensDialog fosd = new FaturarItensDialog(ordemServico, FaturarItensDialog.TipoDocumentoFaturamentoEnum.ORDEM,AUXSERVICO);
		
		if (fosd.open() == Dialog.OK) 
		{	
			List<ItemOrdemServico> itensSelecionados = fosd.getItensSelecionadosOrdem();
			
			// Adiciona as formas de pagamento de credito cliente.
			for (AdiantamentoOrdemServico adiantamento : ordemServico.getAdiantamento()) 
			{
				if(adiantamento.getSaldo().compareTo(BigDecimal.ZERO) == 0) continue;
				
				FormaPagamentoAuxiliarServico formaPagamento = new FormaPagamentoAuxiliarServico();
				formaPagamento.setAuxiliarServico(auxiliarServico);
				formaPagamento.setCnpjCredenciadora(null);
				formaPagamento.setForma(FormaPagamentoEnum.CREDITOCLIENTE);
				formaPagamento.setMaquinaCartao(null);
				formaPagamento.setNumeroTransacao(null);
				formaPagamento.setVale(adiantamento.getMovimentacaoCreditoValeEntrada());
				formaPagamento.setDesconto(BigDecimal.ZERO);
				
				BigDecimal totalPago = BigDecimal.ZERO;
				BigDecimal totalNota = getCalcularValorTotalLiquidoItemOrdem(itensSelecionados); 
				for(FormaPagamentoAuxiliarServico forma:auxiliarServico.getFormasPagamentos()){
					totalPago = MoneyHelper.somar(totalPago, forma.getValorPago());
				}
				
				BigDecimal saldoTotalCalculado = getSaldoAdiantamentoOrdem(itensSelecionados, AUXSERVICO, adiantamento);
				
				BigDecimal diferencaDevedora = MoneyHelper.subtrair(totalNota,totalPago);
				if(saldoTotalCalculado.compareTo(diferencaDevedora) >= 0 && getUtilizarValorTotalSaldo(ordemServico, AUXSERVICO) && itensSelecionados.size() == fosd.getItensFaturarOrdem().size()){
					saldoTotalCalculado = adiantamento.getSaldo();
				}else if(saldoTotalCalculado.compareTo(diferencaDevedora) > 0){
					saldoTotalCalculado = diferencaDevedora;
				}
				saldoTotalCalculado = MoneyHelper.arredondarDuasCasas(saldoTotalCalculado);
				//Atualiza o valor do adiantamento
				adiantamento.setSaldo(MoneyHelper.subtrair(adiantamento.getSaldo(),saldoTotalCalculado));
				if(saldoTotalCalculado.compareTo(BigDecimal.ZERO) == 0){
					break;
				}
				formaPagamento.setValorPago(saldoTotalCalculado);
				
				// Atualiza o credito do cliente
				CreditoCliente creditoCliente = ordemServico.getCliente().getCreditoCliente();
				creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(), saldoTotalCalculado));
				
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService().createMovimentacaoCredito(creditoCliente);
				
				movimentacaoCredito.setFormaPagamentoAuxiliarServico(formaPagamento);
				movimentacaoCredito.setValor(saldoTotalCalculado);
				formaPagamento.setMovimentacaoCreditoSaida(movimentacaoCredito);
				auxiliarServico.getFormasPagamentos().add(formaPagamento);
				//Se o saldo igual ao total capado nao olha mais adiantamento.
				if(saldoTotalCalculado.compareTo(getTotalServicoLiquidoOrdem(ordemServico))==0){
					break;
				}
				
			}
			ItemAuxiliarServicoViewModel itemAuxiliarServicoViewModel = new ItemAuxiliarServicoViewModel();
			for (ItemOrdemServico itemOrdem : itensSelecionados) 
			{
				
				ItemAuxiliarServico newItem = itemAuxiliarServicoViewModel.getNovoItemAuxiliarServico(auxiliarServico);
				newItem.setValorDesconto(itemOrdem.getDesconto());
				newItem.setQuantidade(itemOrdem.getQuantidade());
				newItem.setValorServicoLiquido(itemOrdem.getValorTotalLiquido());
				newItem.setAuxiliarServico(auxiliarServico);
				// Service value is the rounded unit value plus getAcrescimo, and quantity is
				// carried separately; the NFS-e item instead stores a value for the whole line.
				newItem.setValorServico(MoneyHelper.arredondarDuasCasas(itemOrdem.getValorItem()).add(itemOrdem.getAcrescimo()));
				newItem.setDescricaoServico(itemOrdem.getDescricaoItem());
				newItem.setServico(itemOrdem.getServico());
				newItem = itemAuxiliarServicoViewModel.getCalcularValorItem(newItem);
				
				VendasOrigem faturaItem = new VendasOrigem();
				faturaItem.setAuxiliarServico(auxiliarServico);
				faturaItem.setOrdemServico(ordemServico);
				itemOrdem.setFaturaItem(faturaItem);
				if (auxiliarServico.getOrigemVenda() == null) 
				{
					auxiliarServico.setOrigemVenda(new ArrayList<VendasOrigem>());
				}
				auxiliarServico.getOrigemVenda().add(faturaItem);
				auxiliarServico.getItensServico().add(newItem);
				
				
				// Uses the same responsible-employee tracking as the NFS-e builder.
				if (itemOrdem.getResponsavel() != null && vendedor == null) 
				{
					vendedor = itemOrdem.getResponsavel();
				}
				
				if (vendedor != null && !vendedor.equals(itemOrdem.getResponsavel())) 
				{
					vendedor = null;
				}
			}
			
			auxiliarServico.setTomador(ordemServico.getCliente());
			
			// The address is copied only when the order has one; there is no fallback to the
			// client's main address here.
			if (ordemServico.getEnderecoCliente() != null) 
			{
				auxiliarServico.setEnderecoCliente(ordemServico.getEnderecoCliente());
			}				
			
			AuxiliarServicoViewModel auxiliarServicoViewModel = new AuxiliarServicoViewModel();
			auxiliarServicoViewModel.getCalcularValorTotalAuxiliar(auxiliarServico);
			auxiliarServicoViewModel.getCalcularValorTotalPagoETroco(auxiliarServico);
			
			auxiliarServico.setOrdemServico(ordemServico);
			// A document whose only item is a guarantee service gets one OUTROS payment for its
			// full total and is flagged as a guarantee auxiliary.
			if(auxiliarServico.getItensServico().size() == 1 && auxiliarServico.getItensServico().get(0).getServico().isGarantia()){
				FormaPagamentoAuxiliarServico formaPagamento = new FormaPagamentoAuxiliarServico();
				formaPagamento.setDocumentoFiscal(auxiliarServico);
				formaPagamento.setBandeiraCartao(null);
				formaPagamento.setCnpjCredenciadora(null);
				formaPagamento.setForma(FormaPagamentoEnum.OUTROS);
				formaPagamento.setMaquinaCartao(null);
				formaPagamento.setNumeroTransacao(null);
				formaPagamento.setVale(null);
				formaPagamento.setValorPago(auxiliarServico.getValorTotal());
				formaPagamento.setValor(auxiliarServico.getValorTotal());
				formaPagamento.setDesconto(BigDecimal.ZERO);
				formaPagamento.setAcrescimo(BigDecimal.ZERO);
				auxiliarServico.getFormasPagamentos().add(formaPagamento);
				auxiliarServico.setAuxiliarGarantia(true);
			}
			auxiliarServico.setFuncionario(vendedor);	
			// The order's observation is exported only when the company print parameter asks for
			// it.
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isExportarObservacaoAuxServico()){
				auxiliarServico.setObservacoes(ordemServico.getObservacao());
			}
			atualizarStatusOrdem(ordemServico,fosd, itensSelecionados);
			
	        return auxiliarServico;
		}else
			return null;
	}
	
	/**
	 * Decides whether a billing may spend an advance's whole balance rather than just the debt.
	 * For a product document, it is true when the order has no service lines or every service line
	 * is linked to an NFS-e or service auxiliary. For a service document, the same holds for
	 * product lines linked to an NF-e, NFC-e or sales auxiliary. With two services both billed by
	 * NFS-e, billing the products may take the rest. Other labels give false.
	 */
	private  boolean getUtilizarValorTotalSaldo(OrdemServico ordemServico,String tipoNota){
		
		if(tipoNota.equals(NFE) || tipoNota.equals(NFCE) || tipoNota.equals(AUXVENDA)){
			if(ordemServico.getServicosOrdem().isEmpty())
				return true;
			
			List<Boolean> itensUtilizarSaldoTotal = Lists.newArrayList();
			
			for(ItemOrdemServico item : ordemServico.getServicosOrdem()){
				if(item.getFaturaItem()!= null && 
						(item.getFaturaItem().getNotaFiscalServico() != null || 
						item.getFaturaItem().getAuxiliarServico() != null)){
					itensUtilizarSaldoTotal.add(true);
				}				
			}
			if(itensUtilizarSaldoTotal.size() == ordemServico.getServicosOrdem().size()){
				return true;
			}
		}else if(tipoNota.equals(NFSE) || tipoNota.equals(AUXSERVICO)){
			if(ordemServico.getProdutosOrdem().isEmpty())
				return true;
			
			List<Boolean> itensUtilizarSaldoTotal = Lists.newArrayList();
			
			for(ItemOrdemServico item : ordemServico.getProdutosOrdem()){
				if(item.getFaturaItem()!= null && 
						(item.getFaturaItem().getAuxiliarVenda() != null || 
						item.getFaturaItem().getNotaFiscal() != null ||
						item.getFaturaItem().getNotaFiscalConsumidor() != null)){
					itensUtilizarSaldoTotal.add(true);
				}				
			}
			if(itensUtilizarSaldoTotal.size() == ordemServico.getProdutosOrdem().size()){
				return true;
			}
		}
		return false;
		
	}

	
	/**
	 * Cancela a fatura dos itens da ordem, estorna o crédito do cliente e atualiza o status da ordem.
	 * @param faturasItem
	 * @param documentoFiscal
	 */
	public void cancelarFaturaItem(List<VendasOrigem> faturasItem, IDocFiscal documentoFiscal){
		 // Each origin's line loses its link and is saved at once. The order reloaded afterwards
		 // belongs to the last line found, so the refund and the status work touch only that
		 // order. An empty list returns before any order work.
		 ItemOrdemServicoService itemOrdemServicoService = new ItemOrdemServicoService();
		 ItemOrdemServico itemOrdemByFaturaItem = null ;
		for (VendasOrigem vendasOrigem : faturasItem) {
			 itemOrdemByFaturaItem = itemOrdemServicoService.getItemOrdemByFaturaItem(vendasOrigem);
			 itemOrdemByFaturaItem.setFaturaItem(null);
			 itemOrdemServicoService.salvar(itemOrdemByFaturaItem);
		}
		if(itemOrdemByFaturaItem == null){
			return;
		}
		OrdemServico ordemServico = find(itemOrdemByFaturaItem.getOrdemServico().getId());
		
		estornoCreditoCliente(documentoFiscal, ordemServico);
		
		atualizaStatusOrdem(ordemServico);
		
		saveOrUpdate(ordemServico);
		
	}
	/**
	 * Wraps a single origin in a list and delegates, so both entry points share one refund and
	 * status path.
	 */
	public void cancelarFaturaItem(VendasOrigem faturaItem, IDocFiscal documentoFiscal){
		cancelarFaturaItem(Lists.newArrayList(faturaItem), documentoFiscal);
	}

	/**
	 * Estorna valor de crédito do cliente para ser utilizado novamente.
	 * @param documentoFiscal
	 * @param ordemServico
	 */
	private void estornoCreditoCliente(IDocFiscal documentoFiscal, OrdemServico ordemServico)
	{
	    // Reads the payments of the document's concrete type and re-points its origins to the
	    // reloaded order; other document types leave the payment list empty. The client-credit
	    // amount paid goes back to the advances in list order, each up to what it had used (value
	    // − balance). The client's CreditoCliente itself is not changed here.
	    List<? extends IFormaPagamento> formasPagamento = Lists.newArrayList();
	    if (documentoFiscal instanceof NotaFiscal){
	        NotaFiscal notaFiscal = (NotaFiscal) documentoFiscal;
	        formasPagamento = notaFiscal.getFormasPagamento();
	        atualizarVendaOridemOrdemServico(ordemServico, notaFiscal.getOrigemVenda());
	    }else if (documentoFiscal instanceof NotaFiscalConsumidor){
	        NotaFiscalConsumidor notaFiscalConsumidor = (NotaFiscalConsumidor) documentoFiscal;
            formasPagamento = notaFiscalConsumidor.getFormasPagamentos();
            atualizarVendaOridemOrdemServico(ordemServico, notaFiscalConsumidor.getOrigemVenda());
        }else if (documentoFiscal instanceof AuxiliarVenda){
            AuxiliarVenda auxiliarVenda = (AuxiliarVenda) documentoFiscal;
            formasPagamento = auxiliarVenda.getFormasPagamento();
            atualizarVendaOridemOrdemServico(ordemServico, auxiliarVenda.getOrigemVenda());
        }else if (documentoFiscal instanceof AuxiliarServico){
            AuxiliarServico auxiliarServico = (AuxiliarServico) documentoFiscal;
            formasPagamento = auxiliarServico.getFormasPagamentos();
            atualizarVendaOridemOrdemServico(ordemServico, auxiliarServico.getOrigemVenda());
        }else if (documentoFiscal  instanceof NotaFiscalServico){
            NotaFiscalServico notaFiscalServico = (NotaFiscalServico) documentoFiscal;
            formasPagamento = notaFiscalServico.getFormasPagamentos();
            atualizarVendaOridemOrdemServico(ordemServico, notaFiscalServico.getOrigemVenda());
        }
        BigDecimal valorTotalSaldoCredito = getValorTotalCreditoCliente(formasPagamento);
    if(valorTotalSaldoCredito.compareTo(BigDecimal.ZERO) != 0) 
    {
        for (AdiantamentoOrdemServico adiantamento : ordemServico.getAdiantamento()) 
        {
            // Example: A used 60.00 of 100.00, B used 50.00 of 50.00, and the refund is 80.00. A
            // goes back to 100.00, leaving 20.00, and B's balance becomes 20.00 before the method
            // returns.
            BigDecimal valorUsado = MoneyHelper.subtrair(adiantamento.getValor(), adiantamento.getSaldo());
            if(valorUsado.compareTo(BigDecimal.ZERO) == 0)
                continue;
            if(valorUsado.compareTo(valorTotalSaldoCredito) >= 0){
                adiantamento.setSaldo(MoneyHelper.somar(adiantamento.getSaldo(), valorTotalSaldoCredito));
                return;
            }
            valorTotalSaldoCredito =  MoneyHelper.subtrair(valorTotalSaldoCredito, valorUsado);
            adiantamento.setSaldo(MoneyHelper.somar(adiantamento.getSaldo(), valorUsado));
        }
    }
}

	/**
	 * Origins pointing at this order by id get the given instance, so the later save works with
	 * one object for the order.
	 */
	private void atualizarVendaOridemOrdemServico(OrdemServico ordemServico, List<VendasOrigem> vendasOridem) {
        for (VendasOrigem origemVenda : vendasOridem)
        {
            if(origemVenda.getOrdemServico() != null
                && origemVenda.getOrdemServico().getId().equals(ordemServico.getId()))
            {
                    origemVenda.setOrdemServico(ordemServico);
            }
        }
    }

    /**
     * Sums valorPago over payments whose form is CREDITOCLIENTE; all other forms are ignored.
     */
    private BigDecimal getValorTotalCreditoCliente(List<? extends IFormaPagamento> formasPagamento) {
        BigDecimal valorTotalCreditoCliente = BigDecimal.ZERO;
        for (IFormaPagamento iFormaPagamento : formasPagamento) {
            if(iFormaPagamento.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)){
                valorTotalCreditoCliente = MoneyHelper.somar(valorTotalCreditoCliente, iFormaPagamento.getValorPago());
            }
                
        }
        return valorTotalCreditoCliente;
    }
	
	/**
     * Atualiza o status da ordem de serviço baseado no status dos itens (produtos e serviços)
     * @param ordemServico
     */
    private void atualizaStatusOrdem(OrdemServico ordemServico)
    {
        // Cancelled orders keep their status whatever their links say.
        if(ordemServico.getStatus().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CANCELADO))
            return;
        
        List<ItemOrdemServico> itensNaoFaturado = Lists.newArrayList();
        
        for (ItemOrdemServico itemOrdem : ordemServico.getProdutosOrdem())
        {
            if(itemOrdem.getFaturaItem() == null)
                itensNaoFaturado.add(itemOrdem);
        }
        
        List<ItemOrdemServico> servicosNaoFaturado = Lists.newArrayList();
        
        for (ItemOrdemServico itemOrdem : ordemServico.getServicosOrdem())
        {
            if(itemOrdem.getFaturaItem() == null)
                servicosNaoFaturado.add(itemOrdem);
        }
        
        // With no unlinked line, the status is CONCLUIDO. If every product and every service line
        // is unlinked, it is ABERTO; with no services and two unlinked products, 0 ≥ 0 and 2 ≥ 2
        // give ABERTO. Any mix gives PARCIAL_CONCLUIDO. Only the in-memory link is read, not the
        // database check the pending queries use.
        if(itensNaoFaturado.isEmpty() && servicosNaoFaturado.isEmpty())
        {
            ordemServico.setStatus(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO);
            ordemServico.setSituacao(new SituacaoService().findStatusConcluido(TipoArquivoEnum.ORDEMSERVICO));
        }else
            if(itensNaoFaturado.size() >= ordemServico.getProdutosOrdem().size() &&
                servicosNaoFaturado.size() >= ordemServico.getServicosOrdem().size())
            {
                if(itensNaoFaturado.size() == ordemServico.getProdutosOrdem().size()
                    || servicosNaoFaturado.size() == ordemServico.getServicosOrdem().size())
                {
                    ordemServico.setStatus(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
                    ordemServico.setSituacao(new SituacaoService().findStatusAberto(TipoArquivoEnum.ORDEMSERVICO));
                }    
            }
            else
            {
                ordemServico.setStatus(br.com.velvonor.ecf.dominio.modelo.pedido.Status.PARCIAL_CONCLUIDO);
                ordemServico.setSituacao(new SituacaoService().findStatusConcluidoParcialmente(TipoArquivoEnum.ORDEMSERVICO));
            }
    }
	
	/**
	 * Unsaved lines count as unbilled; saved lines are checked through ItemOrdemServicoService.
	 */
	private boolean isItemJaFaturado(ItemOrdemServico item)
	{
		if(item.getId() != null){
			return new ItemOrdemServicoService().isItemJaFaturado(item);
		}
		return false;
	}

	/**
	 * Retorna os itens de serviço de uma ordem que ainda não foram faturados.
	 * @param ordem
	 * @return
	 */
	public List<ItemOrdemServico> getServicosOrdemPendenteFaturado(OrdemServico ordem)
	{
		List<ItemOrdemServico> itensPendente = Lists.newArrayList();
		// A service line is pending only when it has no link in memory and the database check also
		// reports it unbilled.
		for (ItemOrdemServico produtos : ordem.getServicosOrdem())
		{
			if (produtos.getFaturaItem() == null && !isItemJaFaturado(produtos)) 
			{
				itensPendente.add(produtos);
			}
		}
				
		return itensPendente;
	}

	/**
	 * Retorna os itens de produtos de uma ordem que ainda não foram faturados.
	 * @param ordem
	 * @return
	 */
	public List<ItemOrdemServico> getProdutosOrdemPendenteFaturado(OrdemServico ordem)
	{
		List<ItemOrdemServico> itensPendente = Lists.newArrayList();
		
		// Product lines use the same two-sided test as service lines.
		for (ItemOrdemServico produtos : ordem.getProdutosOrdem()) 
		{
			if (produtos.getFaturaItem() == null && !isItemJaFaturado(produtos)) 
			{
				itensPendente.add(produtos);
			}
		}
		
		return itensPendente;
		
	}
	
	/**
	 * A client change is allowed only on an open order with no line linked to a document; an order
	 * with no lines qualifies.
	 */
	public boolean getLiberadoTrocarClienteOrdem()
	{
	    if(getOrdemLiberadoCancelamento() && getOrdemLiberadaEdicao() )
	    {
	    	if(getOrdemServico().getProdutos().isEmpty())
    			return true;
	    	
	    	for (ItemOrdemServico item : getOrdemServico().getProdutos()) {
    			if(item.getFaturaItem() != null)
    				return false;
    		}
	    	
	    	
	    	return true;
	    }
	    
	    return false;
	}

	public boolean getLiberadoFaturarProdutos()
	{
		// Billing products is offered while the order is editable and at least one product line is
		// pending.
		if (getOrdemLiberadaEdicao() && !getProdutosOrdemPendenteFaturado(getOrdemServico()).isEmpty()) 
		{
			return true;	
		}
		
		return false;
		
	}
	
	public boolean getLiberadoFaturarServicos()
	{
		// The service counterpart needs at least one pending service line.
		if (getOrdemLiberadaEdicao() && !getServicosOrdemPendenteFaturado(getOrdemServico()).isEmpty()) 
		{
			return true;	
		}
		
		return false;
		
	}
	
	/**
	 * A line may be changed or removed only while unbilled on an editable order; a null line gives
	 * false.
	 */
	public boolean getLiberadoAlterarRemoverItem(ItemOrdemServico itemOrdem)
	{
		if (itemOrdem == null)
		    return false;
		if(itemOrdem.getFaturaItem() == null && getOrdemLiberadaEdicao())
			return true;
		
		return false;
	}
	
	public boolean getOrdemLiberadoCancelamento()
	{
	    // Only ABERTO orders may be cancelled; partly concluded ones may not.
	    return getOrdemServico().getStatus().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
	}
	
	public boolean getOrdemLiberadaEdicao()
	{
		// Editing stays open for every status except CONCLUIDO and CANCELADO, partly concluded
		// included.
		if (getOrdemServico().getStatus().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO) || getOrdemServico().getStatus().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CANCELADO)) 
		{
			return false;
		}
		
		return true;
		
	}
	
	public boolean getLiberadoRemoverAdiantamento(AdiantamentoOrdemServico adiantamentoOrdem)
	{
		// An advance is removable only while untouched: value 100.00 with balance 100.00
		// qualifies, but value 100.00 with balance 60.00 does not.
		if (adiantamentoOrdem != null && adiantamentoOrdem.getSaldo().compareTo(adiantamentoOrdem.getValor()) == 0)
		    return true;
			
		
		return false;
	}

	public void visualizarOrdemServico(OrdemServico o, boolean folhaA4, ModeloOrdemServicoEnum modeloOrdem)
	{	
	    // For the pre-order model, the item value selection must end with OK first; that step also
	    // saves each line's print flag. folhaA4 picks the page layout, and report errors are
	    // logged and shown.
	    if(ModeloOrdemServicoEnum.PRE_ORDEM_SERVICO.equals(modeloOrdem) && !selecionarItensValorPreOrdemServico().isOK())
	        return;
		ShowRelatorioOrdemServicoCommand command = new ShowRelatorioOrdemServicoCommand(o, modeloOrdem);
		command.setImprimirA4(folhaA4);
		
		try 
		{
			command.execute(null);
		} catch (ExecutionException e) 
		{
			log.error("Não foi possivel visualizar o relatório" + e);
			MessageHelper.openErrorStatus("Não foi possivel visualizar o relatório", e.getMessage());
		}
	}
	
	public void imprimirOrdemServico(OrdemServico o, ModeloOrdemServicoEnum modeloOrdem)
	{
		ShowRelatorioOrdemServicoCommand command = new ShowRelatorioOrdemServicoCommand(o, modeloOrdem);
		// Prints without preview, taking the copy count and the A4 choice from the company's print
		// parameters for service orders.
		command.setImprimirAutomaticamente(true);
		command.setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberOrdemServico());
		command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraOrdemServico()));
		
		try 
		{
			command.execute(null);
		} catch (ExecutionException e) 
		{
			log.error("Não foi possivel imprimir o relatório" + e);
			MessageHelper.openErrorStatus("Não foi possivel imprimir o relatório", e.getMessage());
		}
	}

    public void imprimirVisualizarChecklist(OrdemServico ordem)
    {
        // Does nothing unless the checklist is enabled. The print parameter then chooses direct
        // printing over preview.
        if (EmpresaHelper.getParametroOrdemServico().getHabilitarChecklist())
        {
            if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteChecklistOrdemServico())
                imprimirChecklist(ordem);
            else
                visualizarChecklist(ordem);
        }
    }
    
    public void imprimirChecklist(OrdemServico ordem)
    {
    	// The order parameter decides whether the checklist also lists products and services; both
    	// variants print automatically.
    	if(EmpresaHelper.getParametroOrdemServico().getExibirProdutoServicoChecklist()){
	    	ShowRelatorioOrdemServicoChecklistProdutoServicoCommand command = new ShowRelatorioOrdemServicoChecklistProdutoServicoCommand(ordem);
	        command.setImprimirAutomaticamente(true);
	            try 
	            {
	                command.execute(null);
	            } catch (ExecutionException e) 
	            {
	                log.error("Não foi possivel imprimir o relatório" + e);
	                MessageHelper.openErrorStatus("Não foi possivel imprimir o relatório", e.getMessage());
	            }
    	}else{
    		ShowRelatorioOrdemServicoChecklistCommand command = new ShowRelatorioOrdemServicoChecklistCommand(ordem);
            command.setImprimirAutomaticamente(true);
                try 
                {
                    command.execute(null);
                } catch (ExecutionException e) 
                {
                    log.error("Não foi possivel imprimir o relatório" + e);
                    MessageHelper.openErrorStatus("Não foi possivel imprimir o relatório", e.getMessage());
                }
    	}
        
    }
    
    public void visualizarChecklist(OrdemServico ordem)
    {
    	// Preview counterpart of imprimirChecklist, using the same choice of variant.
    	if(EmpresaHelper.getParametroOrdemServico().getExibirProdutoServicoChecklist()){
	        ShowRelatorioOrdemServicoChecklistProdutoServicoCommand command = new ShowRelatorioOrdemServicoChecklistProdutoServicoCommand(ordem);
	        try 
	        {
	            command.execute(null);
	        } catch (ExecutionException e) 
	        {
	            log.error("Não foi possivel imprimir o relatório" + e);
	            MessageHelper.openErrorStatus("Não foi possivel imprimir o relatório", e.getMessage());
	        }
    	}else{
    		ShowRelatorioOrdemServicoChecklistCommand command = new ShowRelatorioOrdemServicoChecklistCommand(ordem);
            try 
            {
                command.execute(null);
            } catch (ExecutionException e) 
            {
                log.error("Não foi possivel imprimir o relatório" + e);
                MessageHelper.openErrorStatus("Não foi possivel imprimir o relatório", e.getMessage());
            }
    	}
        
    }

    public void imprimirEtiqueta(List<OrdemServico> ordens) 
	{
		// Runs the label report for the given orders; a failure is logged and shown instead of
		// thrown.
		ShowEtiquetaOrdemServicoCommand command = new ShowEtiquetaOrdemServicoCommand(ordens);
		
		try 
		{
			command.execute(null);
		} catch (ExecutionException e) 
		{
			log.error("Não foi possivel imprimir a etiqueta" + e);
			MessageHelper.openErrorStatus("Não foi possivel imprimir a etiqueta", e.getMessage());
		}
	}
    
    public void imprimirEtiquetaOrdemServico(List<OrdemServico> ordens) 
    {
        // Sends the orders to the label-printing command, with the same error handling as
        // imprimirEtiqueta.
        ShowImprimirEtiquetaOrdemServicoCommand command = new ShowImprimirEtiquetaOrdemServicoCommand(ordens);
        
        try 
        {
            command.execute(null);
        } catch (ExecutionException e) 
        {
            log.error("Não foi possivel imprimir a etiqueta" + e);
            MessageHelper.openErrorStatus("Não foi possivel imprimir a etiqueta", e.getMessage());
        }
    }
    
    public void imprimirEtiquetaOrdemServico3_8x2_1(List<OrdemServico> ordens, Long posicaoEtiqueta) 
    {
        // posicaoEtiqueta is handed to the command together with the orders.
        ShowImprimirEtiquetaOrdemServico3_8X2_1Command command = new ShowImprimirEtiquetaOrdemServico3_8X2_1Command(ordens, posicaoEtiqueta);
        
        try 
        {
            command.execute(null);
        } catch (ExecutionException e) 
        {
            log.error("Não foi possivel imprimir a etiqueta" + e);
            MessageHelper.openErrorStatus("Não foi possivel imprimir a etiqueta", e.getMessage());
        }
    }
    
    private void atualizarObservacaoVale() 
    {
		// For each advance backed by a credit entry, appends a note carrying the order number to
		// the entry's observation and saves it. A null observation gets the note alone, starting
		// with " | ". Save errors are shown per entry and do not stop the loop.
		if ((ordemServico.getAdiantamento() == null) || ordemServico.getAdiantamento().isEmpty())
			return;
  
		for (AdiantamentoOrdemServico adiantamento : ordemServico.getAdiantamento()) 
		{
			if (adiantamento.getMovimentacaoCreditoValeEntrada() != null) 
			{
				MovimentacaoCreditoEntrada mov =  adiantamento.getMovimentacaoCreditoValeEntrada();
				mov.setObservacao(
					mov.getObservacao() != null ? mov.getObservacao()
							.concat(" | Vale utilizado como adiantamento na ordem de serviço Nº").concat(ordemServico.getNumeroOrdem().toString()) : 
								" | Vale utilizado como adiantamento na ordem de serviço Nº".concat(ordemServico.getNumeroOrdem().toString()));
				
				try {
					new MovimentacaoCreditoEntradaService().saveOrUpdate(mov);
				} catch (Exception e) {
					log.error("Erro ao atualizar observações do vale", e);					
					MessageHelper.openErrorStatus("Ocorreu um erro ao atualizar informações sobre o vale", ExceptionHelper.getStackTrace(e));
				} 
			}			
		}
	}
	
	public void setarTabelaPreco(TabelaPreco tabelaPreco)
	{
		// Reprices every product line from the table; line totals and order totals are not
		// recalculated here.
		ordemServico.setTabelaPreco(tabelaPreco);
		for (ItemOrdemServico produto : ordemServico.getProdutosOrdem()) 
		{
			produto.setValorItem(TabelaPrecoHelper.calcularValorProduto(produto.getProduto(), tabelaPreco));
		}
	}

	/**
	 * Remove o vinculo da tabela de preço da ordem de serviço.
	 */
	public void removerTabelaPreco(){
		// Restores each product line to its catalog price rounded to two places; totals are not
		// recalculated here.
		ordemServico.setTabelaPreco(null);
		for (ItemOrdemServico produto : ordemServico.getProdutosOrdem()) 
		{
			produto.setValorItem(MoneyHelper.arredondarDuasCasas(produto.getProduto().getValorUnitarioComercial()));
		}
	}

    public boolean isOnlyGarantia()
    {
        // True when every service line is a guarantee. An order with no service lines also gives
        // true, which keeps isLiberadaEmissaoNFSE false.
        if(ordemServico.getServicosOrdem().size() == quantidadeItensGarantia()){
            return true;
        }
        return false;
    }
    
    public boolean isGarantiaLancada(Servico servico){
    	// Only a guarantee service can be refused, and only when a guarantee line is already on
    	// the order.
    	if(servico != null && servico.isGarantia()){
    		if(quantidadeItensGarantia() > 0){
    			return true;
    		}
    		return false;
    	}
    	return false;
    	
    }
	private int quantidadeItensGarantia(){
		int quantidade = 0;
		// Counts guarantee service lines in getProdutos, where products and services sit together.
		for (ItemOrdemServico item : ordemServico.getProdutos()) 
		{
			if(item.isServico() && item.getServico().isGarantia()){
				quantidade++;
			}
		}
		return quantidade;
	}

    public boolean isLiberadaEmissaoNFSE()
    {
        // NFS-e is offered when the order has a non-guarantee service, is neither concluded nor
        // cancelled, and still has pending service lines.
        if( !isOnlyGarantia() && !isFechado(ordemServico) && getLiberadoFaturarServicos())
        {
            return true;
        }
        return false;
    }
    public boolean isLiberadaEdicaoAndValorOrdemMaiorZero()
    {
        // True for an editable order whose total is set and nonzero; a negative total also passes.
        if( getOrdemLiberadaEdicao() && ordemServico.getValorTotal() != null && ordemServico.getValorTotal().compareTo(BigDecimal.ZERO) != 0)
        {
            return true;
        }
        return false;
    }
    
    public void atualizarResponsavelServicoOrdem(Funcionario funcionario)
    {
    	// Sets the responsible employee on every service line; product lines keep theirs.
    	if(ordemServico.getServicosOrdem().isEmpty())
    		return ;
    	for (ItemOrdemServico item : ordemServico.getProdutos()) {
			if(item.isServico()){
				item.setResponsavel(funcionario);
			}
		}
    }
    
    
    /**
	 * Desmarca a impressão de valor de todos os itens e, se o parâmetro da ordem de serviço exigir, abre o dialog
	 * para selecionar os itens cujo valor será exibido na pré-ordem de serviço.
	 */
	public IStatus selecionarItensValorPreOrdemServico() 
	{
	    // Each line is saved at once with its value print flag off, before the parameter is read.
	    // These saves happen even when the parameter turns the dialog off.
	    for (ItemOrdemServico item : ordemServico.getProdutos()) 
        {   
	        item.setImprimirValor(false);
	        new ItemOrdemServicoService().salvar(item);
	        log.info("Item da ordem de serviço " + item.toString() + " salvo com sucesso");
        }
		if(!EmpresaHelper.getParametroOrdemServico().isInformarValorPreOrdem())
			return Status.OK_STATUS;
		
		SelecionarItensPreOrdemServicoDialog  dialogSelecao = new SelecionarItensPreOrdemServicoDialog (ordemServico);
		if (dialogSelecao.open() == Dialog.OK)
		{
		    return Status.OK_STATUS;
		}
	    EntityManagerHelper.revertChanges();
		return Status.CANCEL_STATUS;
	}
	
	public void abrirFecharPedidos(List<OrdemServico>ordemServicoLista)
	{
		// Toggles each order. ABERTO becomes CONCLUIDO. FECHADO or CONCLUIDO reopens as ABERTO,
		// with the document number cleared and every line's billing link removed. Partly
		// concluded, cancelled and null statuses are left alone, and each changed order is saved
		// at once.
		for (OrdemServico ordemServico : ordemServicoLista) 
		{
			if (ordemServico.getStatus() == null) continue;
		    
			if (ordemServico.getStatus().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO)) 
			{			
				ordemServico.setStatus(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO);
				ordemServico.setSituacao(new SituacaoService().findStatusConcluido(TipoArquivoEnum.ORDEMSERVICO));
				new OrdemServicoService().saveOrUpdate(ordemServico);
			} else if (ordemServico.getStatus().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.FECHADO)  || ordemServico.getStatus().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO) ) 
			{
				ordemServico.setStatus(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
				ordemServico.setSituacao(new SituacaoService().findStatusAberto(TipoArquivoEnum.ORDEMSERVICO));
				ordemServico.setNumeroDocumento(null);
				for (ItemOrdemServico produto : ordemServico.getProdutos()) {
					produto.setFaturaItem(null);
				}				
				new OrdemServicoService().saveOrUpdate(ordemServico);
			}
		}
	}
	
	public BigDecimal getQuantidadeProdutoVenda(Produto produto, Produto kitProduto){
		// Sums the quantities of every product line for the same product, whatever kit it came
		// from; the result is zero when the order has no product lines.
		BigDecimal qtde = BigDecimal.ZERO;
     	if(!ordemServico.getProdutosOrdem().isEmpty()){
     		for (ItemOrdemServico item : ordemServico.getProdutosOrdem()) 
     		{
     			if (item.getProduto().equals(produto) || (item.getKitProduto() != null && item.getKitProduto().equals(kitProduto) && item.getProduto().equals(produto))) 
     			{
     				qtde = qtde.add(item.getQuantidade());
     			}
     		}
     		return qtde;
     	}else{
     		return qtde;
     	}
     	
     
	}
	
	public boolean validarValorAbaixoMinimoItensOrdemServico(){
		
		// When the preference asks for it, reloads each product from the database so minimum
		// prices are current, lists every line below its minimum and asks for a password. Closing
		// the dialog without OK returns false. With the preference off or nothing below minimum,
		// the result is true.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()){
			String lista ="";
			for (ItemOrdemServico itemOrdemServico : getOrdemServico().getProdutosOrdem()) {
				EntityManagerHelper.refresh(itemOrdemServico.getProduto());
				lista += listaProdutosValorAbaixo(itemOrdemServico);
			}
			
			if(!lista.isEmpty()){
				SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido",lista);
			
				if(dialog.open() != Dialog.OK){
					return false;
				}
			}
			
			return true;
		}
			
		return true;
	}
	
	public boolean validarValorAbaixoMinimoItemOrdemServico(ItemOrdemServico itemOrdemServico){
		// Single-line version used while adding a product; unlike the order-wide check, the
		// product is not reloaded first.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()){
			String lista ="";
				lista += listaProdutosValorAbaixo(itemOrdemServico);
			
			if(!lista.isEmpty()){
				SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido",lista);
			
				if(dialog.open() != Dialog.OK){
					return false;
				}
			}
		}
		return true;
	}
        
	private void setarDadosAnvisaDoProdutoParaItemNotaFiscal(ItemOrdemServico itemOrdem, ItemNotaFiscal itemNota)
	{
		if (itemOrdem.getCodigoProdutoAnvisa() != null) 
		{
			itemNota.setCodigoProdutoAnvisa(itemOrdem.getCodigoProdutoAnvisa());
		}
		
		if(itemOrdem.getPrecoMaximoConsumidor() != null)
		{
			itemNota.setPrecoMaximoConsumidor(itemOrdem.getPrecoMaximoConsumidor());
		}
		
		if(itemOrdem.getMotivoInsencaoAnvisa() != null){
			itemNota.setMotivoInsencaoAnvisa(itemOrdem.getMotivoInsencaoAnvisa());
		}
		
		if(itemOrdem.getNumeroLote() != null){
			itemNota.setNumeroLote(itemOrdem.getNumeroLote());
		}
		
		if(itemOrdem.getQuantidadeLote() != null){
			itemNota.setQuantidadeLote(itemOrdem.getQuantidadeLote());
		}
		
		if(itemOrdem.getCodigoAgregacao() != null){
			itemNota.setCodigoAgregacao(itemOrdem.getCodigoAgregacao());
		}
		
		if(itemOrdem.getDataFabricacaoProdutoMedicamento() != null){
			itemNota.setDataFabricacaoProdutoMedicamento(itemOrdem.getDataFabricacaoProdutoMedicamento());
		}
		
		if (itemOrdem.getDataValidadeProdutoMedicamento() != null) {
			itemNota.setDataValidadeProdutoMedicamento(itemOrdem.getDataValidadeProdutoMedicamento());
		}
	}

	public String listaProdutosValorAbaixo(ItemOrdemServico itemOrdemServico) {
		// Returns one text line for an item priced below its product's minimum, or an empty
		// string. Descriptions over 20 characters are cut to 17 plus "...". The minimum is
		// quantity × product minimum and the informed value is unit value × quantity − discount,
		// both in the default locale's currency: 2 × 15.00 gives 30.00 against 2 × 14.00 − 0 =
		// 28.00.
		StringBuilder sbProdutos = new StringBuilder();
		
			if(!new ProdutoService().validarValorMinimo(
					itemOrdemServico.getProduto(), 
					itemOrdemServico.getValorItem(), 
					itemOrdemServico.getDesconto(), 
					itemOrdemServico.getQuantidade())){
				if(itemOrdemServico.getDescricaoItem().length() > 20){
					sbProdutos.append(itemOrdemServico.getDescricaoItem().substring(0, 17)).append("...");
				}else{
					sbProdutos.append(itemOrdemServico.getDescricaoItem());
				}
				sbProdutos.append(". Valor mínimo: ");
				sbProdutos.append(NumberFormat.getCurrencyInstance().format(itemOrdemServico.getQuantidade().multiply(itemOrdemServico.getProduto().getValorMinimo())));
				sbProdutos.append(" - Informado: ").append(NumberFormat.getCurrencyInstance().format(MoneyHelper.subtrair(itemOrdemServico.getValorItem().multiply(itemOrdemServico.getQuantidade()), itemOrdemServico.getDesconto())));
				sbProdutos.append("\n");
		}
		return sbProdutos.toString();
	}

	/**
	 * Clears valorDesconto on every line; nothing is recalculated afterwards.
	 */
	public void zerarDesconto() {
		for (ItemOrdemServico item : getOrdemServico().getProdutos()) {
				item.setValorDesconto(BigDecimal.ZERO);
		}
	}
	
    /**
     * Turns line surcharges into per-unit values before billing, then recalculates each line. A
     * nonzero total that differs from the per-unit field is split: 6.00 over 3 units gives 2.00.
     * Otherwise the per-unit field is taken as the total and divided: 4.00 over 2 units gives a
     * total of 4.00 and 2.00 per unit. A second call finds 4.00 ≠ 2.00 and keeps 2.00, so
     * repeating the call changes nothing.
     */
    public void calculaAcrescimoItemOrdemServico(List<ItemOrdemServico> itensSelecionados) 
    {
        for (ItemOrdemServico itemOrdem : itensSelecionados) 
        {         
            if(itemOrdem.getAcrescimoTotal().compareTo(BigDecimal.ZERO) != 0 && itemOrdem.getAcrescimoTotal().compareTo(itemOrdem.getAcrescimo()) != 0){                
                itemOrdem.setAcrescimo(MoneyHelper.dividir(itemOrdem.getAcrescimoTotal(), itemOrdem.getQuantidade(), 2));
            }else{
                itemOrdem.setAcrescimoTotal(itemOrdem.getAcrescimo());
                itemOrdem.setAcrescimo(MoneyHelper.dividir(itemOrdem.getAcrescimo(), itemOrdem.getQuantidade(), 2));
            }
            recalcularItemOrdem(itemOrdem);
        }
    }
}
