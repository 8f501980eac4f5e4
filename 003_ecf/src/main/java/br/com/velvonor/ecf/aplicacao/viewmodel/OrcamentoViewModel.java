/*
 * Drives the budget (orcamento) screen. It recomputes totals, validates and saves the orcamento
 * field that the superclass supplies, picks how to print or preview it, duplicates it, unlinks it
 * from orders and service orders, and turns selected items into an NF-e. Most methods read or
 * write that one shared orcamento, and the two reabrirOrcamento overloads replace it outright.
 * Saving must run in a fixed order: totals first, because validation reads them, then validation,
 * then item renumbering, then persistence. Failures are mostly reported to the user through
 * dialogs or notifications and turned into CANCEL_STATUS, false or null instead of being rethrown.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.OpenEmissaoNFeCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowOrcamentoCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowReimpressaoOrcamentoCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ClienteEmpresaException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CalculationHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.OrcamentoService;
import br.com.velvonor.ecf.aplicacao.services.OrdemServicoService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.orcamento.ParametroOrcamento;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloOrcamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.FaturarItensDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDetailsDialog;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.wb.swt.ResourceManager;

/**
 * The orcamento field and the saveOrUpdate, validar, getOrcamento and getRepository calls used
 * below are not declared here, so they come from the OrcamentoService chain. A new instance
 * therefore works on whatever orcamento that superclass holds.
 */
public class OrcamentoViewModel extends OrcamentoService {

	private Logger log = Logger.getLogger(OrcamentoViewModel.class);
	
	/**
	 * Returns OK_STATUS only when every check passes and saveOrUpdate completes. A
	 * ValidationException is shown in a validation dialog, and any other exception is logged and
	 * shown. Both paths return CANCEL_STATUS, so callers only need to test the status.
	 */
	public IStatus salvarRegistro() {
		try {

			// The number is checked first, so a budget without a number is rejected before any
			// totals are touched.
			if (orcamento.getNumeroOrcamento() == null) {
				throw new ValidationException("Informe um número para o orçamento", null);
			}
			
			// The budget is bound to the logged-in company on every save, whatever company it
			// carried before.
			orcamento.setEmpresa(EmpresaHelper.getEmpresaLogada());
			
			// Totals must be refreshed before validarCampos, which reads valorTotal, valorServico
			// and the discount fields. The detailed mode sums tax fields per item, and the simple
			// mode sums cash and term prices.
			if(orcamento.isOrcamentoDetalhado()) {
				this.atualizarTotalizadoresDetalhado();
			} else {
				this.atualizarTotalizadores();
			}
			
			// validarCampos has already warned the user when it returns false, so the save is
			// cancelled here without a second message.
			if(!this.validarCampos()) {
				return Status.CANCEL_STATUS;
			}
			
			// A null deadline is allowed. Only a date before the value DateHelper.zerarHoras
			// returns for the current moment is rejected. The same rule is applied to the validity
			// date just below.
			if ((orcamento.getPrazoEntrega() != null) && orcamento.getPrazoEntrega().before(DateHelper.zerarHoras(new Date()))) {
				throw new ValidationException("O prazo de entrega não pode ser anterior à data atual.\nInforme a data atual ou uma data futura.", null);
			}

			if ((orcamento.getValidade() != null) && orcamento.getValidade().before(DateHelper.zerarHoras(new Date()))) {
				throw new ValidationException("O vencimento não pode ser anterior à data atual.\nInforme a data atual ou uma data futura.", null);
			}
			
		    // Products and services are renumbered just before persisting, so stored positions run
		    // from 1 with no gaps, whatever additions or removals happened in the editor.
		    this.arrumarPosicao();
			
			// Persists the shared orcamento through the superclass. This runs only after every
			// check above has passed.
			this.saveOrUpdate();
	
			log.info("Orçamento foi salvo com sucesso!");

		}  catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
	
		} catch (Exception e) {
			log.error(e);
			// A duplicate number is recognised by finding the unique index name together with the
			// Portuguese or English "already exists" text in the exception message. It gets a
			// short notification, and every other failure gets the full stack trace dialog.
			if (e.getMessage() != null && e.getMessage().contains("idx_orcamento_numero_unique") && (e.getMessage().contains("já existe") || e.getMessage().contains("already exists"))) {
				NotifierHelper.notifyErro("Erro ao salvar o orçamento", "Motivo: Já existe um orçamento salvo com o número informado!");
			} else {
				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar o orçamento.", ExceptionHelper.getStackTrace(e), e.getLocalizedMessage());
			}
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Builds a fresh budget without touching the shared orcamento field. The observation defaults
	 * to the company's budget parameter text, or to an empty string when the company has no
	 * parameter. The seller is set only when the logged-in user is linked to an employee.
	 */
	public Orcamento novoOrcamento() {
		Orcamento orcamento = new Orcamento();
		
		ParametroOrcamentoViewModel parametroOrcamentoViewModel = new ParametroOrcamentoViewModel();
		ParametroOrcamento parametroOrcamento = parametroOrcamentoViewModel.findByEmpresa(EmpresaHelper.getEmpresaLogada());
		
		orcamento.setObservacao(parametroOrcamento != null ? parametroOrcamento.getObservacao() : "");
		
		if(UsuarioHelper.getUsuarioLogado().getFuncionario() != null) {
			orcamento.setVendedor(UsuarioHelper.getUsuarioLogado().getFuncionario());
		}
		
		return orcamento;
	}
	
	/**
	 * Runs the inherited validar first, which may throw, then checks the rules below in order. It
	 * either returns false after showing a warning, throws ValidationException for salvarRegistro
	 * to display, or returns true. Each check relies on the totals already being computed.
	 */
	private boolean validarCampos() throws ValidationException {
		this.validar(orcamento);
		
		// A negative sale value means the service discount exceeds everything else. For example,
		// services 100.00 with a service discount of 120.00 gives -20.00, and the check fails.
		if(this.calcularValorVenda().compareTo(BigDecimal.ZERO) < 0) {
			NotifierHelper.notifyWarn("Atenção!", "O valor dos descontos é maior que o valor do orçamento");
			return false;
		}
		// compareTo ignores scale, so a total of 0.00 is caught here as well as an unscaled zero.
		if (orcamento.getValorTotal() != null && orcamento.getValorTotal().compareTo(BigDecimal.ZERO) == 0) {
			NotifierHelper.notifyWarn("Atenção!", "O valor do orçamento não pode ser ZERO.");
			return false;
		}
		// Rejects a service discount larger than the service value, for example services 50.00
		// with a 60.00 discount. The simple totalizer always sets the discount, so it is not null
		// after that path.
		if (orcamento.getValorServico() != null && orcamento.getValorServico().compareTo(orcamento.getValorDescontoServico()) < 0) {
			NotifierHelper.notifyWarn("Atenção!", "O valor do desconto não pode ser maior que o valor dos serviços");
			return false;
		}

		// At least one of these must hold: a nonzero service value, a nonzero product value, or
		// any non-null additional service value. A non-null additional value of zero still lets
		// the budget through to the checks inside.
		if ((orcamento.getValorServico() != null && orcamento.getValorServico().compareTo(BigDecimal.ZERO) != 0) ||
				(orcamento.getValorProdutos() != null && orcamento.getValorProdutos().compareTo(BigDecimal.ZERO) != 0) || 
				orcamento.getValorServicoAdicional() != null) {

			// A positive additional service value needs a non-blank description in the orcamento
			// text field. A value of zero or less needs none.
			if (orcamento.getValorServicoAdicional() != null && orcamento.getValorServicoAdicional().compareTo(BigDecimal.ZERO) > 0 && (orcamento.getOrcamento() == null || orcamento.getOrcamento().trim().isEmpty())) {
				throw new ValidationException("Não foi informado a descrição do serviço, somente o valor", null);
			}
			
			//Seta o vendedor caso a preferência de alertar vendedor esteja true
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAlertarVendedor() && orcamento.getVendedor() == null) {
				// The selection dialog opens only when the company preference asks for it and no
				// seller is set. Closing it without a choice blocks the save.
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if (funcionario == null) {
					NotifierHelper.notifyWarn("Atenção!","Insira um vendedor!");
					return false;
				}
				orcamento.setVendedor(funcionario);
			}

			// The CPF/CNPJ check comes last, so its error is only seen once all value rules have
			// passed.
			this.validaCPFCNPJ();

		} else {
			throw new ValidationException("O valor do serviço e produtos não pode ser ZERO." + "\nInforme pelo menos um dos dois", null);
		}
		return true;
	}
    
    /**
     * Applies only when a document number was typed and no client record is linked, since a linked
     * client's document is not checked here. Punctuation is removed first, so "123.456.789-09"
     * becomes 11 digits and goes to the CPF check, 14 digits go to the CNPJ check, and any other
     * length is rejected.
     */
    private void validaCPFCNPJ() throws ValidationException {
        if (StringUtils.isNotEmpty(orcamento.getCpf()) && orcamento.getCliente() == null) {
            String msg = "Informe um CPF/CNPJ válido ou deixe o campo em branco.";
            String cpfCnpjText = FormatterHelper.getNumbers(orcamento.getCpf());
            if (cpfCnpjText.length() == 11) {
                if (!CpfValidator.isCPF(cpfCnpjText)) {
                    throw new ValidationException("O CPF informado é inválido!\n" + msg, null);
                }
            } else if (cpfCnpjText.length() == 14) {
                if (!new CnpjValidator().isValid(cpfCnpjText, null)) {
                    throw new ValidationException("O CNPJ informado é inválido!\n" + msg, null);
                }
            } else {
                throw new ValidationException("O número informado não corresponde a um CPF/CNPJ.\n" + msg, null);
            }
        }
	}
	
	/**
	 * Adds the service value and product value only when positive, the additional service value
	 * with any sign (null counts as zero), and freight when zero or more. It then subtracts the
	 * service discount. Product discounts are not subtracted. Example: services 100, additional
	 * 10, products 200, freight 15, service discount 5 gives 320.
	 */
	public BigDecimal calcularValorVenda() {
		BigDecimal valor = BigDecimal.ZERO;

		if (orcamento.getValorServico() != null && orcamento.getValorServico().compareTo(BigDecimal.ZERO) > 0) {
			valor = valor.add(orcamento.getValorServico());
		}
		valor = valor.add(orcamento.getValorServicoAdicional() != null ? orcamento.getValorServicoAdicional() : BigDecimal.ZERO);

		if (orcamento.getValorProdutos() != null && orcamento.getValorProdutos().compareTo(BigDecimal.ZERO) > 0) {
			valor = valor.add(orcamento.getValorProdutos());
		}
		
		if (orcamento.getValorFrete() != null && orcamento.getValorFrete().compareTo(BigDecimal.ZERO) >= 0) {
			valor = valor.add(orcamento.getValorFrete());
		}
		
		if (orcamento.getValorDescontoServico() != null) {
			valor = valor.subtract(orcamento.getValorDescontoServico());
		}
		return valor;
	}
	
	/**
	 * Recomputes the simple-mode totals from the product and service item lists and writes them
	 * back to the budget. Each item's discount, unit value and quantity must be non-null, because
	 * they are used without a guard.
	 */
	public void atualizarTotalizadores() {
		BigDecimal valorTotal = BigDecimal.ZERO;
		BigDecimal valorTotalAPrazo = BigDecimal.ZERO;
		BigDecimal valorTotalProdutos = BigDecimal.ZERO;
		BigDecimal valorTotalAPrazoProdutos = BigDecimal.ZERO;
		BigDecimal valorTotalServicos = BigDecimal.ZERO;
		BigDecimal valorDescontoProdutos = BigDecimal.ZERO;
		BigDecimal valorDescontoProdutosPrazo = BigDecimal.ZERO;
		BigDecimal valorDescontoServicos = BigDecimal.ZERO;

		for (ItemOrcamento itemProduto : orcamento.getProdutosOrcamento()) {
			valorDescontoProdutos = valorDescontoProdutos.add(itemProduto.getValorDesconto());
			// The cash product total is price times quantity before discount. For example, 2 ×
			// 10.00 adds 20.00, and that item's discount is summed separately.
			valorTotalProdutos = valorTotalProdutos.add((itemProduto.getValorItem().multiply(itemProduto.getQuantidade())));
			valorDescontoProdutosPrazo = valorDescontoProdutosPrazo.add(itemProduto.getValorDescontoPrazo() != null ? 
					itemProduto.getValorDescontoPrazo() : BigDecimal.ZERO);

			// Without a term price the cash price is used, so an item at 10.00 with no term price
			// adds the same amount to both totals.
			valorTotalAPrazoProdutos = valorTotalAPrazoProdutos.add((itemProduto.getValorItemAPrazo() != null ? 
					itemProduto.getValorItemAPrazo() : itemProduto.getValorItem()).multiply(itemProduto.getQuantidade()));			
		}

		for (ItemOrcamento itemServico : orcamento.getServicosOrcamento()) {
			valorDescontoServicos = valorDescontoServicos.add(itemServico.getValorDesconto());
			valorTotalServicos = valorTotalServicos.add((itemServico.getValorItem().multiply(itemServico.getQuantidade())));
		}
		
		// These setters run before the getters below. Any value that getValorTotalServicos or
		// getValorTotalDescontos derives from these fields therefore sees the fresh sums.
		orcamento.setValorServico(valorTotalServicos);
		orcamento.setValorProdutos(valorTotalProdutos);
		orcamento.setValorProdutosAPrazo(valorTotalAPrazoProdutos);
		orcamento.setValorDescontoProdutos(valorDescontoProdutos);
		orcamento.setValorDescontoServico(valorDescontoServicos);
		
		// Cash total = services + freight − total discounts + products, added through MoneyHelper
		// in this order.
		valorTotal = MoneyHelper.somar(valorTotal, orcamento.getValorTotalServicos());
		valorTotal = MoneyHelper.somar(valorTotal, orcamento.getValorFrete());
		valorTotal = MoneyHelper.subtrair(valorTotal, orcamento.getValorTotalDescontos());
		valorTotal = MoneyHelper.somar(valorTotal, orcamento.getValorProdutos());

		// The term total uses term product values minus term discounts, plus services and freight.
		// The cash discounts are not used here. Example: term products 22.00, term discount 0.50,
		// services 0, freight 5.00 gives 26.50.
		valorTotalAPrazo = orcamento.getValorProdutosAPrazo().subtract(valorDescontoProdutosPrazo).add(valorTotalServicos);
		valorTotalAPrazo = MoneyHelper.somar(valorTotalAPrazo, orcamento.getValorFrete());

		orcamento.setValorTotal(valorTotal);
		orcamento.setValorTotalAPrazo(valorTotalAPrazo);
	}
	
	/**
	 * Atualiza os totalizadores do orçamento detalhado
	 */
	public void atualizarTotalizadoresDetalhado() {

		// One accumulator for each tax and value total. Every accumulator starts at zero, so an
		// empty product list yields zero totals except for freight and insurance.
		BigDecimal valorIcms = BigDecimal.ZERO;
		BigDecimal valorIcmsOperacional = BigDecimal.ZERO;
		BigDecimal valorIcmsDiferimento = BigDecimal.ZERO;
		BigDecimal valorProduto = BigDecimal.ZERO;
		BigDecimal valorIpi = BigDecimal.ZERO;
		BigDecimal valorIpiDevolvido = BigDecimal.ZERO;
		BigDecimal valorDesconto = BigDecimal.ZERO;
		BigDecimal valorPis = BigDecimal.ZERO;
		BigDecimal valorCofins = BigDecimal.ZERO;
		BigDecimal baseCalculoIcms = BigDecimal.ZERO;
		BigDecimal valorIcmsSt = BigDecimal.ZERO;
		BigDecimal valorBaseCalcIcmsSt = BigDecimal.ZERO;
		BigDecimal valorDesoneracao = BigDecimal.ZERO;
		BigDecimal valorFcpUfDest = BigDecimal.ZERO;
		BigDecimal valorIcmsUfDest = BigDecimal.ZERO;
		BigDecimal valorIcmsUfRemet = BigDecimal.ZERO;
		BigDecimal valorFcp = BigDecimal.ZERO;
		BigDecimal valorFcpST = BigDecimal.ZERO;
		BigDecimal valorFcpSTRet = BigDecimal.ZERO;
		
		// Freight and insurance are taken from the budget header, not summed from items, and are
		// added straight into the final total. Both must be non-null by then.
		BigDecimal valorFrete = orcamento.getValorFrete();
		BigDecimal valorOutrasDesp = BigDecimal.ZERO;
		BigDecimal valorSeguro = orcamento.getValorSeguro();
		BigDecimal valorProdutosAPrazo = BigDecimal.ZERO;
		
		// Walks getProdutos, unlike the simple totalizer, which walks getProdutosOrcamento.
		for (ItemOrcamento item : orcamento.getProdutos()) {	
			valorIcms = valorIcms.add(item.getValorIcms());	
			// Each line is rounded to two places before summing, so the product total equals the
			// sum of the rounded lines. For example, 3 × 0.333 contributes 1.00 rather than 0.999.
			valorProduto = valorProduto.add(MoneyHelper.arredondarDuasCasas(item.getQuantidade()
					.multiply(item.getValorUnitario())));
			
			// The term line falls back to the unit price when the item has no term price, and is
			// rounded per line like the cash value.
			valorProdutosAPrazo = valorProdutosAPrazo.add(MoneyHelper.arredondarDuasCasas(item.getValorItemAPrazo() != null ? 
					item.getValorItemAPrazo().multiply(item.getQuantidade()) : item.getValorUnitario().multiply(item.getQuantidade())));
						
			log.debug(valorProduto + " - " + item.getValorTotal());
			valorIpi = valorIpi.add(item.getValorIpi());
			
			valorPis = valorPis.add(item.getValorPis());
			valorCofins = valorCofins.add(item.getValorCofins());
			baseCalculoIcms = baseCalculoIcms.add(item.getBaseCalcIcms());
			// Only a null desoneration value is replaced by zero here. The ICMS, IPI, PIS, COFINS
			// and base values above are added without a null guard.
			valorDesoneracao = valorDesoneracao.add(item.getValorDesoneracaoIcms() != null ? item.getValorDesoneracaoIcms() : BigDecimal.ZERO);
			
			if (item.getValorIpiDevolvido() != null) {
				valorIpiDevolvido = valorIpiDevolvido.add(item.getValorIpiDevolvido());
			}
			
			if (item.getValorIcmsSTDest() != null) {
				valorIcmsSt = valorIcmsSt.add(item.getValorIcmsSTDest());
			}
			
			if (item.getValorBCST() != null) {
				valorBaseCalcIcmsSt = valorBaseCalcIcmsSt.add(item.getValorBCST());
			}
			if (item.getValorIcmsOperacao() != null) {
				valorIcmsOperacional = valorIcmsOperacional.add(item.getValorIcmsOperacao());
			}
			if (item.getValorIcmsDiferido() != null) {
				valorIcmsDiferimento = valorIcmsDiferimento.add(item.getValorIcmsDiferido());
			}
			
			// Only positive discounts are counted, each rounded to two places before it is added.
			if(item.getValorDesconto() != null && item.getValorDesconto().compareTo(BigDecimal.ZERO) > 0) {
				valorDesconto = valorDesconto.add(MoneyHelper.arredondarDuasCasas(item.getValorDesconto()));				
			}
			
			//Valor FCP UF Dest Icms Interestadual 
			if (item.getValorFcpDest() != null && item.getValorFcpDest().compareTo(BigDecimal.ZERO) > 0) {
				valorFcpUfDest = valorFcpUfDest.add(item.getValorFcpDest());				
			}
			//Valor Icms UF Dest Icms Interestadual 
			if (item.getValorIcmsUfDest() != null && item.getValorIcmsUfDest().compareTo(BigDecimal.ZERO) > 0) {
				valorIcmsUfDest = valorIcmsUfDest.add(item.getValorIcmsUfDest());				
			}
			//Valor Icms UF remetente Dest Icms Interestadual
			if (item.getValorIcmsUfRemet() != null && item.getValorIcmsUfRemet().compareTo(BigDecimal.ZERO) > 0) {
				valorIcmsUfRemet = valorIcmsUfRemet.add(item.getValorIcmsUfRemet());				
			}
			
			//Valor Fcp
			if (item.getValorFcp() != null && item.getValorFcp().compareTo(BigDecimal.ZERO) > 0) {
				valorFcp = valorFcp.add(item.getValorFcp());				
			}
			
			//Valor FcpST
			if (item.getValorFcpST() != null && item.getValorFcpST().compareTo(BigDecimal.ZERO) > 0) {
				valorFcpST = valorFcpST.add(item.getValorFcpST());				
			}
			
			//Valor FcpSTRet
			if (item.getValorFcpSTRet() != null && item.getValorFcpSTRet().compareTo(BigDecimal.ZERO) > 0) {
				valorFcpSTRet = valorFcpSTRet.add(item.getValorFcpSTRet());				
			}
			
			// Refreshes the item's total of other values before it is read just below. Reversing
			// these two steps would sum stale values.
			this.calcularValorTotalOutrosItem(item);
			
			if(item.getValorTotalOutros() != null && item.getValorTotalOutros().compareTo(BigDecimal.ZERO) > 0) {
				valorOutrasDesp = valorOutrasDesp.add(item.getValorTotalOutros());
			}
		}
		// The main tax totals are stored rounded to two places, while the FCP, interstate ICMS and
		// returned IPI sums are stored exactly as accumulated.
		orcamento.setBaseCalculoIcms(MoneyHelper.arredondarDuasCasas(baseCalculoIcms));
		orcamento.setValorIcms(MoneyHelper.arredondarDuasCasas(valorIcms));
		orcamento.setValorIpi(MoneyHelper.arredondarDuasCasas(valorIpi));
		orcamento.setValorProdutos(MoneyHelper.arredondarDuasCasas(valorProduto));
		orcamento.setValorDescontoProdutos(MoneyHelper.arredondarDuasCasas(valorDesconto));
		orcamento.setValorIcmsDiferido(MoneyHelper.arredondarDuasCasas(valorIcmsDiferimento));
		orcamento.setValorIcmsOperacional(MoneyHelper.arredondarDuasCasas(valorIcmsOperacional));
		orcamento.setValorPis(MoneyHelper.arredondarDuasCasas(valorPis));
		orcamento.setValorCofins(MoneyHelper.arredondarDuasCasas(valorCofins));
		orcamento.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsSt));
		orcamento.setBaseCalculoIcmsST(MoneyHelper.arredondarDuasCasas(valorBaseCalcIcmsSt));
		orcamento.setValorDesoneracao(MoneyHelper.arredondarDuasCasas(valorDesoneracao));
		orcamento.setValorFundoPobrezaUfDest(valorFcpUfDest);
		orcamento.setValorIcmsUfDest(valorIcmsUfDest);
		orcamento.setValorIcmsUfRemet(valorIcmsUfRemet);
		orcamento.setValorFundoPobreza(valorFcp);	
		orcamento.setValorFundoPobrezaST(valorFcpST);	
		orcamento.setValorFundoPobrezaSTRet(valorFcpSTRet);	
		orcamento.setValorIpiDevolucao(valorIpiDevolvido);
		
		// The tax total is ICMS (unrounded) plus rounded IPI, PIS, COFINS and ICMS-ST. FCP,
		// desoneration and the interstate shares are not part of it.
		orcamento.setValorTotalTributacao(valorIcms
				.add(MoneyHelper.arredondarDuasCasas(valorIpi))				
				.add(MoneyHelper.arredondarDuasCasas(valorPis))				
				.add(MoneyHelper.arredondarDuasCasas(valorCofins))				
				.add(MoneyHelper.arredondarDuasCasas(valorIcmsSt)));

		orcamento.setValorOutrasDespesas(valorOutrasDesp);

		// Stores the discount sum again without rounding. Each discount added was already rounded
		// to two places, so the value matches the one set above.
		orcamento.setValorDescontoProdutos(valorDesconto);

		// Total = products − discount + IPI + freight + other expenses + insurance + ICMS-ST +
		// returned IPI. PIS, COFINS and ICMS are not added. Example: 100.00 − 10.00 + 5.00 + 8.00
		// + 2.00 + 1.00 + 3.00 + 0 = 109.00.
		orcamento.setValorTotal(valorProduto
				.subtract(valorDesconto)
				.add(valorIpi)
				.add(valorFrete)
				.add(valorOutrasDesp)
				.add(valorSeguro)
				.add(valorIcmsSt)
				.add(valorIpiDevolvido));

	}

	/**
	 * Sums the item's service fee and other values, taking each only when positive and treating
	 * null as zero, then stores the result rounded to two places. Example: fee 1.20 and other
	 * -1.00 gives 1.20, because the negative part is dropped.
	 */
	public void calcularValorTotalOutrosItem(ItemOrcamento item) {
		BigDecimal totalOutrosValores = BigDecimal.ZERO;
		
		//Trata campos nulos
		BigDecimal taxaServico = NumberHelper.zeroIfNull(item.getValorTaxaServico());
		BigDecimal outros = NumberHelper.zeroIfNull(item.getValorOutros());
		
		if (taxaServico.compareTo(BigDecimal.ZERO) > 0) {
			totalOutrosValores = totalOutrosValores.add(taxaServico);
		}
		if (outros.compareTo(BigDecimal.ZERO) > 0) {
			totalOutrosValores = totalOutrosValores.add(outros);
		}

		item.setValorTotalOutros(MoneyHelper.arredondarDuasCasas(totalOutrosValores));
		
	}

	/**
	 * The ICMS base is quantity × unit value − discount, for example 4 × 25.00 − 10.00 = 90.00.
	 * ImpostoHelper then recalculates the item's taxes. Any exception is only logged, so the new
	 * base may be kept even when the tax calculation fails.
	 */
	public void recalcularBaseCalculoIcms(ItemOrcamento itemOrcamento) {
		try {

			itemOrcamento.setBaseCalcIcms(itemOrcamento.getQuantidade().multiply(itemOrcamento.getValorUnitario())
					.subtract(itemOrcamento.getValorDesconto()));

			ImpostoHelper.calcularImpostoNota(itemOrcamento, null);

		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}
	
	/**
	 * Applies the base and tax recalculation to every product item of the shared budget, one at a
	 * time.
	 */
	public void recalcularBaseCalculoIcmsOrcamento() {
		for (ItemOrcamento itemNota : orcamento.getProdutos()) {
			this.recalcularBaseCalculoIcms(itemNota);
		}
	}
	
	/**
	 * Método centralizado para visualizar/imprimir o orçamento
	 * @param orcamento
	 */
	public void gerarOrcamento(Orcamento orcamento) {
		//Verifica se imprime automaticamente.
		if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteOrcamento()) {
			// The first branch applies when the company prints budgets automatically: detailed
			// budgets go straight to the printer and simple ones through imprimirOrcamento. The
			// second branch applies only when the company asks for the report type and the user
			// answers Yes, and it offers a preview.
			if(orcamento.isOrcamentoDetalhado()) {
				this.visualizarImprimirOrcamentoDetalhado(orcamento, true);
			} else {
				this.imprimirOrcamento(orcamento);
			}
		} else if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isSolicitarTipoRelatorioOrcamento() && MessageHelper.openQuestionYesNo("Deseja visualizar o orçamento?") == IDialogConstants.YES_ID) {
			//Pergunta se desa visualizar
			if(orcamento.isOrcamentoDetalhado()) {
				//Detalhado
				this.visualizarImprimirOrcamentoDetalhado(orcamento, false);
			} else {
				//Simples
				this.visualizarOrcamento(orcamento);
			}
		} else {
			//Se a preferência "Solicitar formato do orçamento" não estiver ativa, abre o orçamento diretamente 
			try {
				// Runs when neither automatic printing nor the Yes answer applies, so a No answer
				// to the preview question still opens the report directly.
				if(orcamento.isOrcamentoDetalhado()) {
					this.visualizarImprimirOrcamentoDetalhado(orcamento, false);
				} else {
					// The simple report uses the printer type and model configured for the
					// company, so no format prompt is shown.
					new ShowReimpressaoOrcamentoCommand(orcamento, 
							ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraOrcamento(),
							ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getModeloOrcamento()).execute(null);
				}
			} catch (ExecutionException e) {
				log.error(e);
			}
		}
	}

	/**
	 * Mostra a tela para o usuario escolher qual modelo do orcamento quer abrir
	 * @param orcamento
	 */
	public void visualizarOrcamento(Orcamento orcamento) {
		// Asks the user for the sheet format first. A result of 1000 leads to a second prompt for
		// the A4 model, 1001 prints the roll (BOBINA) model on the configured printer, and any
		// other answer shows nothing.
		try { 
			// Starts from PADRAO, but the second prompt always sets the model or returns, so this
			// starting value is never used for display.
			ModeloOrcamentoEnum modeloOrdem = ModeloOrcamentoEnum.PADRAO;
			int ret2 = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar a OS", "Folha A4", ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/relatorio/report16.png"), 
					"Cupom", ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/impressora/impressora16.png"), "Cancelar", null);
			if (ret2 == 1000) {

				int ret = MessageHelper.openQuestionCustom("Escolha o modelo que deseja visualizar o orçamento", "Padrão", ImageEnum.ICONE_IMPRESSORA.getImage(), 
								"Pré Orçam.", ImageEnum.ICONE_IMPRESSORA.getImage(), "Cancelar", null);
				if (ret == 1000) {
					modeloOrdem = ModeloOrcamentoEnum.PADRAO;
				} else if (ret == 1001) {
					modeloOrdem = ModeloOrcamentoEnum.PRE_ORCAMENTO;
				} else {
					// Cancelling the model prompt leaves without showing anything, even though A4
					// was chosen.
					return;
				}
				new ShowReimpressaoOrcamentoCommand(orcamento, TipoImpressoraEnum.IMPRESSAO_A4, modeloOrdem).execute(null);
			}			
			if (ret2 == 1001) {
				ModeloOrcamentoEnum modeloOrca = ModeloOrcamentoEnum.BOBINA;
				new ShowReimpressaoOrcamentoCommand(orcamento, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraOrcamento(), modeloOrca).execute(null);
			}
		} catch (Exception e) {
			// Any failure, including one from the report command, is logged with its cause and
			// shown as a notification. Nothing is thrown to the caller.
			log.error(e.getMessage(), e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível visualizar o Orçamento", e);
		}
	}

	/*
	 * Método para visualizar/imprimir o orçamento detalhado
	 */
	public void visualizarImprimirOrcamentoDetalhado(Orcamento orcamento, boolean imprimir) {
		// The flag decides whether the report prints at once or opens a preview. Exactly one of
		// the two is enabled, so true prints without preview and false previews without printing.
		try {
			ShowOrcamentoCommand command = new ShowOrcamentoCommand(orcamento, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraOrcamento(), true);
			command.setImprimirAutomaticamente(imprimir);
			command.setVisualizar(!imprimir);
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao imprimir o orçamento: " + e.getMessage(), e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível imprimir o Orçamento");
		}
	}

	/**
	 * Prints the simple budget without a preview, using the company's printer type. The number of
	 * copies comes from the print-number parameter that the company keeps for orders.
	 */
	public void imprimirOrcamento(Orcamento orcamento) {
		try {
			ShowOrcamentoCommand command = new ShowOrcamentoCommand(orcamento, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraOrcamento(), false);
			command.setImprimirAutomaticamente(true);
			command.setVisualizar(false);
			command.setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberPedido());
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao imprimir o orçamento: " + e.getMessage(), e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível imprimir o Orçamento");
		}
	}
	
	/**
	 * The net total is quantity × item value − discount, for example 3 × 12.50 − 2.50 = 35.00. The
	 * same item instance is updated and returned.
	 */
	public ItemOrcamento recalcularItemOrcamento(ItemOrcamento itemOrcamento){
		BigDecimal totalItem = MoneyHelper.subtrair(MoneyHelper.multiplicar(itemOrcamento.getQuantidade(), itemOrcamento.getValorItem()), itemOrcamento.getDesconto());
		itemOrcamento.setValorTotalLiquido(totalItem);
		return itemOrcamento;
	}
	
	
	/**
	 * Seta a tabela de preço da orçamento, e calcula todos os itens do orçamento
	 * também setando a tabela de preços
	 * 
	 * @param tabelaPreco
	 */
	public void setarTabelaPreco(TabelaPreco tabelaPreco) {
		// Only product items are repriced from the table, and service items keep their values.
		// Totals are not recomputed here.
		orcamento.setTabelaPreco(tabelaPreco);
		for (ItemOrcamento produto : orcamento.getProdutosOrcamento()) {
			// Atualiza o preço no item do orçamento com base no preço da tabela de
			// preço do orçamento
			produto.setValorItem(TabelaPrecoHelper.calcularValorProduto(produto.getProduto(), tabelaPreco));
		}
	}
	
	/**
	 * Remove a tabela de preço da orçamento e atualiza o preço dos produtos para
	 * o preço normal
	 */
	public void removerTabelaPreco() {
		// Clearing the table resets each product item to its product's commercial unit price,
		// rounded to two places.
		orcamento.setTabelaPreco(null);
		for (ItemOrcamento produto : orcamento.getProdutosOrcamento()) {
			produto.setValorItem(MoneyHelper.arredondarDuasCasas(produto.getProduto().getValorUnitarioComercial()));
		}
	}
	
	/**
	 * Products and services are numbered separately, each starting at 1. Three products and two
	 * services end up as 1, 2, 3 and 1, 2.
	 */
	private void arrumarPosicao() {
		this.arrumarPosicaoProduto();
		this.arrumarPosicaoServico();
	}
	
	public void arrumarPosicaoProduto() {
		int i = 1;
		for (ItemOrcamento itemOrcamento : orcamento.getProdutosOrcamento()) {
			itemOrcamento.setPosicaoItem(i);
			i++;
		}
	}

	public void arrumarPosicaoServico() {
		int posicao = 1;
		for (ItemOrcamento itemOrcamento : orcamento.getServicosOrcamento()) {
			itemOrcamento.setPosicaoItem(posicao);
			posicao++;
		}
	}

	
	/**
	 * The shared orcamento is replaced by the order's budget before the null check, so an order
	 * without a budget leaves the field null. Either answer unlinks both sides, and only a Yes
	 * also reopens the budget. The budget is saved before the order.
	 */
	public void reabrirOrcamento(Pedido pedido) {
		try {
			//Obtém o orçamento vinculado ao pedido
			orcamento = pedido.getOrcamento(); 
			
			if (pedido.getOrcamento() == null) {
				 // Não tem orçamento vinculado. Não faz nada 
				return;
			}
			
			if(MessageHelper.openConfirm("Seu pedido está vinculado ao orçamento Nº " + orcamento.getNumeroOrcamento() + "\nDeseja reabri-lo ?")) {
				
				// Reopening sets the order-domain ABERTO status and drops the order link, then
				// saves through the shared field.
				orcamento.setStatusOrcamento(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);			
				orcamento.setPedido(null);
				
				this.saveOrUpdate();
				log.info("Orçamento reaberto e salvo com sucesso");
				
				NotifierHelper.notifySuccess("Salvo com sucesso", "Orçamento reaberto com sucesso");
			} else {
				// Se o usuario não selecionar reabrir, apenas atualiza o orçamento com o pedido desvinculado
				orcamento.setPedido(null);
				this.saveOrUpdate();
			}
			
			// The order side is always cleared and saved, whatever the answer, through a separate
			// PedidoService holding the order.
			PedidoService pedidoService = new PedidoService();
			pedido.setOrcamento(null);
			pedidoService.setPedido(pedido);
			pedidoService.saveOrUpdate();
			
			log.info("Pedido salvo com sucesso após reabrir orçamento");
		} catch (Exception ex) {
			log.error("Occoreu um erro ao reabrir o orçamento.", ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Occoreu um erro ao reabrir o orçamento.");
		}
	}

	/**
	 * Unlike the order overload, a No answer leaves the budget's service order link in place and
	 * the budget unsaved. The service order is still unlinked and saved, including when it had no
	 * budget at all.
	 */
	public void reabrirOrcamento(OrdemServico ordemServico) {
		try {
			//Obtém o orçamento vinculado à ordem de serviço
			orcamento = ordemServico.getOrcamento(); 
					
			if (ordemServico.getOrcamento() != null) {
				if(MessageHelper.openConfirm("Sua ordem de serviço está vinculada ao orçamento Nº " + orcamento.getNumeroOrcamento() + "\nDeseja reabri-lo ?")) {
					orcamento.setStatusOrcamento(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
					
					orcamento.setOrdemServico(null);
					this.saveOrUpdate();
					log.info("Orçamento reaberto e salvo com sucesso");
	
					NotifierHelper.notifySuccess("Salvo com sucesso", "Orçamento reaberto com sucesso");
				}
			}
			
			OrdemServicoService ordemServicoService= new OrdemServicoService();
			ordemServico.setOrcamento(null);
			ordemServicoService.setOrdemServico(ordemServico);
			ordemServicoService.saveOrUpdate();

			log.info("Ordem de serviço salva com sucesso após reabrir orçamento");
		} catch (Exception ex) {
			log.error("Ocoreu um erro ao reabrir o orçamento.", ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocoreu um erro ao reabrir o orçamento.");
		}
	}
	
	/**
	 * Copies header data into a new budget whose number is null, so it must be numbered before it
	 * can be saved. Status and order or service order links are not copied. Only items from
	 * getProdutos are cloned, and each clone points at the new budget. A failed clone shows an
	 * error and returns null instead of a partial copy.
	 */
	public Orcamento duplicarOrcamento(Orcamento orcamento) {
		log.info("Duplicando o orçamento "+orcamento.toString());
		Orcamento orcamentoDuplicado = new Orcamento();		
		orcamentoDuplicado.setEmpresa(orcamento.getEmpresa());
		orcamentoDuplicado.setNumeroOrcamento(null); // O orçamento duplicado começa sem número
		orcamentoDuplicado.setVendedor(orcamento.getVendedor());
		orcamentoDuplicado.setCliente(orcamento.getCliente());
		orcamentoDuplicado.setContato(orcamento.getContato());
		orcamentoDuplicado.setCpf(orcamento.getCpf());
		orcamentoDuplicado.setDescricaoFormaPagamento(orcamento.getDescricaoFormaPagamento());
		orcamentoDuplicado.setDescricaoPrazoEntrega(orcamento.getDescricaoPrazoEntrega());
		orcamentoDuplicado.setFormaPagamento(orcamento.getFormaPagamento());
		orcamentoDuplicado.setHistoricoNegociacao(orcamento.getHistoricoNegociacao());
		orcamentoDuplicado.setNome(orcamento.getNome());
		orcamentoDuplicado.setNomeResponsavel(orcamento.getNomeResponsavel());
		orcamentoDuplicado.setObservacao(orcamento.getObservacao());
		orcamentoDuplicado.setPrazoEntrega(orcamento.getPrazoEntrega());
		orcamentoDuplicado.setTelefone(orcamento.getTelefone());
		orcamentoDuplicado.setValorFrete(orcamento.getValorFrete());
		orcamentoDuplicado.setValorServicoAdicional(orcamento.getValorServicoAdicional());
		orcamentoDuplicado.setValidade(orcamento.getValidade());
		orcamentoDuplicado.setEquipamento(orcamento.getEquipamento());
		orcamentoDuplicado.setImpostos(orcamento.isImpostos());
		orcamentoDuplicado.setFormaPagamento(orcamento.getFormaPagamento());
		orcamentoDuplicado.setOrcamento(orcamento.getOrcamento());
		orcamentoDuplicado.setEnderecoCliente(orcamento.getEnderecoCliente());
		orcamentoDuplicado.setTipoFrete(orcamento.getTipoFrete());
		if(orcamento.getTransportadora() != null) {
			orcamentoDuplicado.setTransportadora(orcamento.getTransportadora());
		}
		
		// Tax totals and the detailed flag are copied only when the source is detailed. A simple
		// source yields a copy with default values for those fields.
		if(orcamento.isOrcamentoDetalhado()) {
			this.duplicarDadosOrcamentoDetalhado(orcamentoDuplicado, orcamento);
		}
	
		// Adiciona os itens do orçamento duplicado
		for (ItemOrcamento item : orcamento.getProdutos()) {
			try {
				// Each item is cloned, then its parent reference is switched, so the copy never
				// shares item instances with the source.
				ItemOrcamento itemNovo = item.clone();
				itemNovo.setOrcamento(orcamentoDuplicado);
				orcamentoDuplicado.getProdutos().add(itemNovo);
			} catch (CloneNotSupportedException e) {
				log.error("Erro ao clonar o itemorcamento", e);
				MessageHelper.openError("Ocorreu um erro ao copiar o Item do Orçamento.");
				return null;
			}			
		}
		orcamentoDuplicado.setTabelaPreco(orcamento.getTabelaPreco());
		return orcamentoDuplicado;
	}

	/**
	 * Copies the detailed flag, the operation nature, the consumer flag and every tax and expense
	 * total into the new budget, so it shows the same figures before any recomputation.
	 */
	private void duplicarDadosOrcamentoDetalhado(Orcamento orcamentoDuplicado, Orcamento orcamento) {
		orcamentoDuplicado.setOrcamentoDetalhado(orcamento.isOrcamentoDetalhado());
		orcamentoDuplicado.setNatureza(orcamento.getNatureza());
		orcamentoDuplicado.setConsumidorFinal(orcamento.isConsumidorFinal()); 
		orcamentoDuplicado.setBaseCalculoIcms(orcamento.getBaseCalculoIcms()); 
		orcamentoDuplicado.setValorIcms(orcamento.getValorIcms()); 
		orcamentoDuplicado.setValorIpi(orcamento.getValorIpi()); 
		orcamentoDuplicado.setValorIcmsDiferido(orcamento.getValorIcmsDiferido()); 
		orcamentoDuplicado.setValorIcmsOperacional(orcamento.getValorIcmsOperacional());
		orcamentoDuplicado.setValorPis(orcamento.getValorPis());
		orcamentoDuplicado.setValorCofins(orcamento.getValorCofins());
		orcamentoDuplicado.setValorIcmsST(orcamento.getValorIcmsST()); 
		orcamentoDuplicado.setBaseCalculoIcmsST(orcamento.getBaseCalculoIcmsST()); 
		orcamentoDuplicado.setValorDesoneracao(orcamento.getValorDesoneracao()); 
		orcamentoDuplicado.setValorFundoPobrezaUfDest(orcamento.getValorFundoPobrezaUfDest()); 
		orcamentoDuplicado.setValorIcmsUfDest(orcamento.getValorIcmsUfDest()); 
		orcamentoDuplicado.setValorIcmsUfRemet(orcamento.getValorIcmsUfRemet()); 
		orcamentoDuplicado.setValorFundoPobrezaST(orcamento.getValorFundoPobrezaST());
		orcamentoDuplicado.setValorFundoPobrezaSTRet(orcamento.getValorFundoPobrezaSTRet());
		orcamentoDuplicado.setValorIpiDevolucao(orcamento.getValorIpiDevolucao());
		orcamentoDuplicado.setValorTotalTributacao(orcamento.getValorTotalTributacao());

		orcamentoDuplicado.setValorOutrasDespesas(orcamento.getValorOutrasDespesas());
		orcamentoDuplicado.setValorFundoPobreza(orcamento.getValorFundoPobreza());
		orcamentoDuplicado.setValorAvulsoOutrasDespesas(orcamento.getValorAvulsoOutrasDespesas());
		orcamentoDuplicado.setValorSeguro(orcamento.getValorSeguro());
	}

	/**
	 * Método para verificar se o orçamento está vencido ou não
	 * 
	 * @param numeroOrcamento
	 * @return false se o orçamento está vencido
	 * @throws ParseException
	 */
	public boolean isVencido(Orcamento numeroOrcamento) throws ParseException {		
		// Returns false when the budget has expired and true otherwise, the reverse of what the
		// name suggests. Both dates go through FormatterHelper's format and parse, so they carry
		// only what that format keeps. For example, a validity of yesterday returns false.
		Date validade = FormatterHelper.parseDate(FormatterHelper.formatDate(numeroOrcamento.getValidade()));
		Date atual = FormatterHelper.parseDate(FormatterHelper.formatDate(new Date()));
		if (validade.before(atual)) {
			// Orçamento vencido
			return false;
		}
		// Orcamento OK
		return true;
	}

	/**
	 * Returns false for FECHADO or CANCELADO and true otherwise, including a null budget or a null
	 * status. True therefore means the budget is neither closed nor cancelled.
	 */
	public boolean isFechado(Orcamento orcamento) {
		if(orcamento != null && orcamento.getStatusOrcamento()!= null && (orcamento.getStatusOrcamento().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.FECHADO) || orcamento.getStatusOrcamento().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CANCELADO))){
			return false;
		}
		return true;
	}

	/**
	 * Returns false when a client is linked, and true when there is none or the budget is null.
	 */
	public boolean isCliente(Orcamento orcamento) {
		if(orcamento != null && orcamento.getCliente()!= null){
			return false;
		}
		return true;
	}
	
	/**
	 * Checks the shared orcamento with the same inverted meaning: false means expired.
	 */
	public boolean isVencido() throws ParseException {
		return isVencido(orcamento);
	}

	/**
	 * Returns the last stored number plus one, but never less than the company's starting number.
	 * Example with start 500: no stored budget gives 500, last 120 gives 500, last 500 gives 501
	 * and last 700 gives 701. Without a budget parameter the start is 0.
	 */
	public Long getNextNumero() {
		// Número de orçamento inicial, validando o contador
		Long numInicial = 0l; 
		// Busca o último orçamento do banco
		Long ultimoNumero = getRepository().getUltimoNumero();
		
		if (EmpresaHelper.getParametroOrcamento() != null
				&& EmpresaHelper.getParametroOrcamento().getNumInicialOrcamento() != null) {
			numInicial = EmpresaHelper.getParametroOrcamento().getNumInicialOrcamento();
		}
		
		if (ultimoNumero == null)
			return numInicial;
		else if (ultimoNumero >= numInicial)
			return ultimoNumero + 1;
		else
			return numInicial;
	}

	/**
	 * Spreads the header freight, insurance or avulso other value across the product items. The
	 * campo text picks both the source value and the item setter. A budget without products is
	 * left untouched.
	 */
	public void distribuiValor(final String campo) {

		if (orcamento.getProdutos().isEmpty()) {
			return;
		}
		BigDecimal valorTotal = null;

		if ("frete".equals(campo))
			valorTotal = orcamento.getValorFrete();
		if ("seguro".equals(campo))
			valorTotal = orcamento.getValorSeguro();
		if ("outros".equals(campo))
			valorTotal = orcamento.getValorAvulsoOutrasDespesas();
		
		// campo is final so the anonymous setter can read it. The setter matches the same three
		// texts as the selection above.
		CalculationHelper.distribuirValor(valorTotal, orcamento.getProdutos(),	new CalculationHelper.ValueSetter<ItemOrcamento>() {
					@Override
					public void setValue(ItemOrcamento objeto, BigDecimal valor) {
						if("frete".equals(campo)) {
							objeto.setValorFrete(valor);
						}
						if("seguro".equals(campo)) {
							objeto.setValorSeguro(valor);
						}
						if("outros".equals(campo)) {
							objeto.setValorOutros(valor);
						}
					}
				});
	}

	
	/**
	 * Flow: validate the client for emission, require at least one product, let the user pick
	 * items, check stock, build the NF-e and open its emission screen. Every failure returns
	 * CANCEL_STATUS after the user has been told.
	 */
	public IStatus finalizarOrcamentoNotaFiscal(Orcamento orcamento) {

		if (!ClienteFornecedorHelper.validarCliForEmissao(orcamento.getCliente(), "")) {
			return Status.CANCEL_STATUS;
		}
		
		if (orcamento.getProdutosOrcamento().isEmpty()) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Orçamento não possui produtos vinculados.");
 			return Status.CANCEL_STATUS;
		}

		FaturarItensDialog fid = new FaturarItensDialog(orcamento, FaturarItensDialog.TipoDocumentoFaturamentoEnum.ORCAMENTO, 
				"NFE");
		// Seleciona os itens
		if (fid.open() != Window.OK) {
			// Closing the item dialog without OK discards pending entity changes before
			// cancelling.
			EntityManagerHelper.revertChanges();
			return Status.CANCEL_STATUS;
		}
		
		List<ItemOrcamento> itensFaturar = Lists.newArrayList();
		
		//Valida a quantidade de estoque dos itens selecionados
		for (ItemOrcamento itemOrcamento : fid.getItensSelecionadosOrcamento()) {

			// Se o item é um serviço, não tem o que validar estoque e vai pra
			// próxima operação.
			if (itemOrcamento.getServico() != null) {
				// Services skip the stock check and are also never added to the items to invoice,
				// so only products reach the NF-e.
				continue;
			}
			
			// One product without enough stock cancels the whole invoice, and the items already
			// accepted are dropped.
			if (!ValidatorHelper.validarEstoqueProduto(itemOrcamento.getProduto(), itemOrcamento.getQuantidade())) {
				return Status.CANCEL_STATUS;
			}

			itensFaturar.add(itemOrcamento);
		}

		NotaFiscal nota = new NotaFiscal();
		nota = gerarNotaFiscal(orcamento, itensFaturar);

		// A null note means gerarNotaFiscal has already reported the problem, so no further
		// message is shown.
		if (nota == null) {
			return Status.CANCEL_STATUS;
		}
		
		try {
			// The built note is handed to the emission command. Any exception it raises becomes a
			// warning with its message, and the result is CANCEL_STATUS.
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
	 * Starts from a new note built by NotaFiscalViewModel and copies the budget's header and tax
	 * totals. Those totals belong to the whole budget, not only to the selected items. Each
	 * selected item is then converted, and the method returns null after telling the user of any
	 * failure.
	 */
	private NotaFiscal gerarNotaFiscal(Orcamento orcamento, List<ItemOrcamento> itens) {

		try {
			NotaFiscal nota = new NotaFiscalViewModel().novaNotaFiscal();
			nota.setVendedorFuncionario(orcamento.getVendedor());
			nota.setDestinatario(orcamento.getCliente());  
			nota.setNatureza(orcamento.getNatureza());
			// The nature must be set. Its description is cut to 69 characters, so an 80-character
			// description keeps only its first 69.
			nota.setDescricaoNatureza(orcamento.getNatureza().getDescricao().length() > 69 ? orcamento.getNatureza().getDescricao().substring(0, 69) : orcamento.getNatureza().getDescricao());
			nota.setTipoFrete(orcamento.getTipoFrete());
			nota.setEnderecoDestinatario(orcamento.getEnderecoCliente());
			nota.setDadosAdicionais(StringUtils.defaultString(PreferenciaHelper.getPreferenciaEmpresaLogada().getInfComplementarNfe()));
			nota.setNatureza(orcamento.getNatureza());
			nota.setConsumidorFinalBoolean(orcamento.isConsumidorFinal());
			nota.setBaseCalculoIcms(orcamento.getBaseCalculoIcms());
			nota.setValorIcms(orcamento.getValorIcms());
			nota.setValorIpi(orcamento.getValorIpi());
			nota.setValorIcmsDiferido(orcamento.getValorIcmsDiferido());
			nota.setValorIcmsOperacional(orcamento.getValorIcmsOperacional());
			nota.setValorPis(orcamento.getValorPis());
			nota.setValorCofins(orcamento.getValorCofins());
			nota.setValorIcmsST(orcamento.getValorIcmsST());
			nota.setBaseCalculoIcmsST(orcamento.getBaseCalculoIcmsST());
			nota.setValorDesoneracao(orcamento.getValorDesoneracao());
			nota.setValorFundoPobrezaUfDest(orcamento.getValorFundoPobrezaUfDest());
			nota.setValorIcmsUfDest(orcamento.getValorIcmsUfDest());
			nota.setValorIcmsUfRemet(orcamento.getValorIcmsUfRemet());
			nota.setValorFundoPobrezaST(orcamento.getValorFundoPobrezaST());
			nota.setValorFundoPobrezaSTRet(orcamento.getValorFundoPobrezaSTRet());
			nota.setValorIpiDevolucao(orcamento.getValorIpiDevolucao());
			nota.setValorTotalTributacao(orcamento.getValorTotalTributacao());
			nota.setValorOutrasDespesas(orcamento.getValorOutrasDespesas());
			nota.setValorFundoPobreza(orcamento.getValorFundoPobreza());
			nota.setValorAvulsoOutrasDespesas(orcamento.getValorAvulsoOutrasDespesas());
			nota.setValorSeguro(orcamento.getValorSeguro());
			// The note's product total takes the budget's product value, while the note total
			// takes the budget's full total.
			nota.setValorTotal(orcamento.getValorProdutos());
			nota.setValorTotalNota(orcamento.getValorTotal());
			nota.setValorFrete(orcamento.getValorFrete());
			if(orcamento.getTransportadora() != null) {
				nota.setTransportador(orcamento.getTransportadora());
			}
			
			// A null other-expenses value becomes zero before the note is used.
			if(nota.getValorOutrasDespesas() == null) {
				nota.setValorOutrasDespesas(BigDecimal.ZERO);
			}
			nota.setValorOutrasDespesas(nota.getValorOutrasDespesas());
			
			// The non-parametrized product list is loaded once before the loop, and products are
			// matched against it by equals.
			List<Produto> np = new ProdutoService().findAllNaoParametrizado();

			// Converte os ItemOrcamento em ItemNotaFiscal
			for (ItemOrcamento item : itens) {
				try {
					// Validação para verificar se o produto está parametrizado.
					// Se não estiver, o produto não deve entrar na nota
					if (np.contains(item.getProduto())) {
						// One non-parametrized product aborts the whole note with an error dialog.
						MessageHelper.openErrorStatus("O produto [" + item.getProduto().getCodigoDescricao()+ "] não pode ser vendido", 
								"O produto ou seu NCM não possui parametrização. Verifique");
						return null;
					}
					
					// Item fields are filled in two passes. Defaults come from the tax rule for
					// the product, and values stored on the budget item then overwrite them.
					ItemNotaFiscal notaFiscalItem = new ItemNotaFiscal();
					notaFiscalItem.setProduto(item.getProduto());
					notaFiscalItem.setQuantidade(item.getQuantidade());
					notaFiscalItem.setValorDesconto(item.getDesconto());
					if(item.getValorDescontoPrazo() != null) {
						notaFiscalItem.setValorDescontoPrazo(item.getValorDescontoPrazo());
					}
					notaFiscalItem.setValorUnitario(item.getValorItem());
					// The term price comes from the product record, not from the budget item.
					notaFiscalItem.setValorPrazo(item.getProduto().getValorAPrazo());
					notaFiscalItem.setValorOutros(BigDecimal.ZERO);
					notaFiscalItem.setDescricaoProduto(item.getDescricaoProduto() == null ? item.getProduto().getDescricao() : item.getDescricaoProduto());
					// The line total is rounded to two places. For example, 3 × 19.999 = 59.997 is
					// stored as 60.00.
					notaFiscalItem.setValorTotal(MoneyHelper.arredondarDuasCasas(MoneyHelper.multiplicar(item.getQuantidade(), item.getValorItem())));
					
					// Copia os dados de rastreabilidade de medicamentos da Anvisa
					setarDadosAnvisaDoProdutoParaItemOrcamento(item, notaFiscalItem);
					
					// Pega os dados da classe de tributação de acordo com a natureza de operação
					AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(item.getProduto(), new Date(), orcamento.getNatureza(), orcamento.getCliente());
					
					// These CSTs, rates, CFOP and item type come from the tax rule chosen by
					// product, current date, nature and client. They are the defaults for the tax
					// calculation.
					notaFiscalItem.setAliquotaIcms(trib.aliquotaIcms());
					notaFiscalItem.setAliquotaIpi(trib.aliquotaIpi());
					notaFiscalItem.setAliquotaPis(trib.aliquotaPis());
					notaFiscalItem.setAliquotaCofins(trib.aliquotaCofins());
					notaFiscalItem.setCstIcms(trib.getCstIcms());
					notaFiscalItem.setCstIpi(trib.getCstIpi());
					notaFiscalItem.setCstPisCofins(trib.getCstPisCofins());
					notaFiscalItem.setCfop(trib.getCfop());
					notaFiscalItem.setTipoItem(trib.getTipoItem());
					// The position is the number of items already in the note plus one, so items
					// are numbered 1 to n in the order they are added.
					notaFiscalItem.setPosicaoItem(nota.getItensNotaFiscal().size()+1);
					notaFiscalItem.setNotaFiscal(nota);
										
					// Seta os CST's e as aliquotas do produto
					ImpostoHelper.setCstsAliquotasProduto(trib, notaFiscalItem);
					// Taxes are computed on the defaults first. The lines that follow then
					// overwrite CFOP, CSTs, rates and values with the budget item's own data,
					// including null values, so the budget wins wherever the two differ.
					ImpostoHelper.calcularImpostoNota(notaFiscalItem, null);
					
					notaFiscalItem.setCfop(item.getCfop());
					notaFiscalItem.setTipoItem(item.getTipoItem());
					notaFiscalItem.setCstIcms(item.getCstIcms());
					notaFiscalItem.setCstPisCofins(item.getCstPisCofins());
					notaFiscalItem.setCstIpi(item.getCstIpi());
					notaFiscalItem.setPercentualRedBCIcms(item.getPercentualRedBCIcms());
					notaFiscalItem.setBaseCalcIcms(item.getBaseCalcIcms());
					notaFiscalItem.setAliquotaIcms(item.getAliquotaIcms());
					notaFiscalItem.setAliquotaPis(item.getAliquotaPis());
					notaFiscalItem.setAliquotaCofins(item.getAliquotaCofins());
					notaFiscalItem.setAliquotaIpi(item.getAliquotaIpi());
					notaFiscalItem.setPercentualFcp(item.getPercentualFcp());
					notaFiscalItem.setValorIcms(item.getValorIcms());
					notaFiscalItem.setReducaoBCIcmsST(item.getReducaoBCIcmsST());
					notaFiscalItem.setValorIpi(item.getValorIpi());
					notaFiscalItem.setValorPis(item.getValorPis());
					notaFiscalItem.setValorCofins(item.getValorCofins());
					notaFiscalItem.setAliquotaMva(item.getAliquotaMva());
					notaFiscalItem.setValorMva(item.getValorMva());
					notaFiscalItem.setAliquotaIcmsSTDestino(item.getAliquotaIcmsSTDestino());
					notaFiscalItem.setAliquotaIcmsST(item.getAliquotaIcmsST());
					notaFiscalItem.setValorBCST(item.getValorBCST());
					notaFiscalItem.setValorIcmsOperacao(item.getValorIcmsOperacao());
					notaFiscalItem.setValorIcmsDiferido(item.getValorIcmsDiferido());
					notaFiscalItem.setPercentualDiferimento(item.getPercentualDiferimento());
					notaFiscalItem.setValorFcp(item.getValorFcp());
					notaFiscalItem.setIpiUnitario(item.getIpiUnitario());
					notaFiscalItem.setAliquotaIpiDevolvido(item.getAliquotaIpiDevolvido());
					notaFiscalItem.setValorIpiDevolvido(item.getValorIpiDevolvido());
					notaFiscalItem.setCodigoBeneficioFiscal(item.getCodigoBeneficioFiscal());
					notaFiscalItem.setValorIcmsST(item.getValorIcmsST());
					notaFiscalItem.setValorIcmsSTDest(item.getValorIcmsSTDest());
					notaFiscalItem.setValorBCIcmsUfDest(item.getValorBCIcmsUfDest());
					notaFiscalItem.setModalidadeBCST(item.getModalidadeBCST());
					notaFiscalItem.setValorDesoneracaoIcms(item.getValorDesoneracaoIcms());
					notaFiscalItem.setMotivoDesoneracao(item.getMotivoDesoneracao());
					notaFiscalItem.setAliquotaInternaUfDest(item.getAliquotaInternaUfDest());		
					notaFiscalItem.setAliquotaIcmsInter(item.getAliquotaIcmsInter());
					notaFiscalItem.setPercFCPUfDest(item.getPercFCPUfDest());
					notaFiscalItem.setPercIcmsInterPart(item.getPercIcmsInterPart());
					notaFiscalItem.setValorIcmsUfDest(item.getValorIcmsUfDest());
					notaFiscalItem.setValorIcmsUfRemet(item.getValorIcmsUfRemet());
					notaFiscalItem.setValorFcpDest(item.getValorFcpDest());
					notaFiscalItem.setValorIcmsSTRet(item.getValorIcmsSTRet());
					notaFiscalItem.setValorBCIcmsSTRet(item.getValorBCIcmsSTRet());
					notaFiscalItem.setBaseCalculoIcmsSTDest(item.getBaseCalculoIcmsSTDest());
					notaFiscalItem.setTributacaoDiferenciada(item.isTributacaoDiferenciada());
					notaFiscalItem.setEanTributado(item.getEanTributado());
					notaFiscalItem.setUnidadeTributado(item.getUnidadeTributado());
					notaFiscalItem.setQuantidadeTributada(item.getQuantidadeTributada());
					notaFiscalItem.setValorUnitarioTributado(item.getValorUnitarioTributado());
					notaFiscalItem.setValorFcpST(item.getValorFcpST());
					notaFiscalItem.setValorFcpSTRet(item.getValorFcpSTRet());
					notaFiscalItem.setValorOutros(item.getValorOutros());
					notaFiscalItem.setValorTotalOutros(item.getValorTotalOutros());
					notaFiscalItem.setValorFrete(item.getValorFrete());
					notaFiscalItem.setValorSeguro(item.getValorSeguro());
					
					nota.getItensNotaFiscal().add(notaFiscalItem);

				} catch (Exception e) {
					log.error("Erro ao adicionar os itens na NF-e", e);
					NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao finalizar o pedido.", e);
					return null;
				}
			}
				
			// Links the note back to its source budget before returning it.
			nota.setOrcamento(orcamento);
						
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
	 * Valida o valor de todos os itens do orçamento
	 * Método para ser usado para ser chamado antes de salvar um orçamento
	 * 
	 * @return
	 */
	public boolean validarValorAbaixoMinimoItensOrcamento() {
		
		// Runs only when the company requires a password for prices below the minimum. Otherwise
		// every item passes.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
			String lista = "";
			
			for(ItemOrcamento itemOrcamento : this.getOrcamento().getProdutos()) {
				
				// Services are skipped, since the minimum check works on product prices.
				if (itemOrcamento.isServico()) {
					continue;
				}
				
				// The product is reloaded before the check, so the current minimum price is
				// compared rather than a cached one.
				EntityManagerHelper.refresh(itemOrcamento.getProduto());		
				lista += this.listaProdutosValorAbaixo(itemOrcamento);

			}
			// All offending items are listed in a single dialog. Confirming it with OK lets the
			// save continue, and any other result blocks it.
			if(!lista.isEmpty()){
				
				SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", lista);
				if (dialog.open() != Window.OK) {
					return false;
				}
			}
			
			return true;

		}
		return true;
	}

	/**
	 * Valida se o valor do item está abaixo do valor mínimo configurado
	 * Método para ser chamado ao salvar o itemorcamento
	 * 
	 * @param itemOrcamento
	 * @return
	 */
	public boolean validarValorAbaixoMinimoItemOrcamento(ItemOrcamento itemOrcamento) {
		
		// The same minimum-price gate as above, applied to one item. It returns false only when
		// the dialog is shown and not confirmed.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
			String lista = listaProdutosValorAbaixo(itemOrcamento);

			if(!lista.isEmpty()){
				
				SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", lista);
				if (dialog.open() != Window.OK) {
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Starts at one and adds the quantity of every product item with the same product. Lines of 2
	 * and 3 for that product give 6. An empty list gives 1.
	 */
	public BigDecimal getQuantidadeProdutoOrcamento(Produto produto){
		BigDecimal qtde = BigDecimal.ONE;
		if (!orcamento.getProdutosOrcamento().isEmpty()) {			
			for (ItemOrcamento item : orcamento.getProdutosOrcamento()) {
				if (item.getProduto().equals(produto)) {
					if(item.getProduto().equals(produto)){
						qtde = qtde.add(item.getQuantidade());
					}
				}
			}	
			return qtde;		
		}
		return qtde;
	}
	
	/**
	 * Cria a lista de produtos que o valor total está abaixo do minimo permitido
	 * 
	 * @param itemOrcamento
	 * @return
	 */
	private String listaProdutosValorAbaixo(ItemOrcamento itemOrcamento) {
		// validarValorMinimo decides whether the item is below its minimum. If it is, one line is
		// built. The minimum shown is quantity × the product's minimum price, and the informed
		// value is value × quantity − discount. Example: 2 units, minimum 10.00, price 9.00,
		// discount 1.00 gives a minimum of 20.00 and an informed value of 17.00.
		StringBuilder sbProdutos = new StringBuilder();
		if (!new ProdutoService().validarValorMinimo(itemOrcamento.getProduto(), itemOrcamento.getValorItem(), itemOrcamento.getDesconto(),itemOrcamento.getQuantidade())) {		
				
				// Descriptions longer than 20 characters are cut to 17 characters plus "...",
				// keeping the line at 20. A null item description falls back to the product's.
				String descricao = itemOrcamento.getDescricaoProduto() == null ? itemOrcamento.getProduto().getDescricao() : itemOrcamento.getDescricaoProduto();
				if (descricao.length() > 20) {
					sbProdutos.append(descricao.substring(0, 17)).append("...");
				} else {
					sbProdutos.append(descricao);
				}
				sbProdutos.append(". Valor mínimo: ");
				// Both amounts are formatted with the default locale's currency format.
				sbProdutos.append(NumberFormat.getCurrencyInstance().format(itemOrcamento.getQuantidade().multiply(itemOrcamento.getProduto().getValorMinimo())));
				sbProdutos.append(" - Informado: ");
				sbProdutos.append(NumberFormat.getCurrencyInstance().format(MoneyHelper.subtrair(itemOrcamento.getValorItem().multiply(itemOrcamento.getQuantidade()), itemOrcamento.getDesconto())));
				sbProdutos.append("\n");
		}
		return sbProdutos.toString();
	}

	/**
	 * Copies only the non-null medicine traceability fields, so values already on the note item
	 * stay when the budget item has none.
	 */
	private void setarDadosAnvisaDoProdutoParaItemOrcamento(ItemOrcamento itemOrcamento, ItemNotaFiscal itemNota) {
		if (itemOrcamento.getCodigoProdutoAnvisa() != null) {
			itemNota.setCodigoProdutoAnvisa(itemOrcamento.getCodigoProdutoAnvisa());
		}
		if (itemOrcamento.getPrecoMaximoConsumidor() != null) {
			itemNota.setPrecoMaximoConsumidor(itemOrcamento.getPrecoMaximoConsumidor());
		}
		if (itemOrcamento.getMotivoInsencaoAnvisa() != null) {
			itemNota.setMotivoInsencaoAnvisa(itemOrcamento.getMotivoInsencaoAnvisa());
		}
		if (itemOrcamento.getNumeroLote() != null) {
			itemNota.setNumeroLote(itemOrcamento.getNumeroLote());
		}
		if (itemOrcamento.getQuantidadeLote() != null) {
			itemNota.setQuantidadeLote(itemOrcamento.getQuantidadeLote());
		}
		if (itemOrcamento.getCodigoAgregacao() != null) {
			itemNota.setCodigoAgregacao(itemOrcamento.getCodigoAgregacao());
		}
		if (itemOrcamento.getDataFabricacaoProdutoMedicamento() != null) {
			itemNota.setDataFabricacaoProdutoMedicamento(itemOrcamento.getDataFabricacaoProdutoMedicamento());
		}
		if (itemOrcamento.getDataValidadeProdutoMedicamento() != null) {
			itemNota.setDataValidadeProdutoMedicamento(itemOrcamento.getDataValidadeProdutoMedicamento());
		}
	}

	/**
	 * Sets the discount of every product item to zero. Totals are not recomputed here, so the
	 * totalizer has to run afterwards.
	 */
	public void zerarDesconto() {
		for (ItemOrcamento item : this.getOrcamento().getProdutos()) {
			item.setDesconto(BigDecimal.ZERO);
		}
	}
	/**
	 * Sums the quantities of product items that match the product. Because the kit clause also
	 * requires the same product, any item of that product counts, in a kit or not. Unlike
	 * getQuantidadeProdutoOrcamento, this starts at zero.
	 */
	public BigDecimal  getQuantidadeProdutoVenda(Produto produto, Produto kitProduto){
		BigDecimal qtde = BigDecimal.ZERO;
		if (!orcamento.getProdutosOrcamento().isEmpty()) {			
			for (ItemOrcamento item : orcamento.getProdutosOrcamento()) {
				if (item.getProduto().equals(produto) || (item.getKitProduto() != null && item.getKitProduto().equals(kitProduto) && item.getProduto().equals(produto))) {
					qtde = qtde.add(item.getQuantidade());
				}
			}	
		}	
		return qtde;
	}

	/**
	 * For each candidate item, validates it, then checks the quantity already in the budget plus
	 * the new one against stock, reserved stock and minimum stock, in that order. For example, 4
	 * units already present and 3 being added are checked as 7. The first failed rule returns
	 * false.
	 */
	public boolean verificarEstoqueProdutosOrcamento(List<ItemOrcamento> listaPedidos){
		try {
			for (ItemOrcamento produtoPedido : listaPedidos) {
	
				validar(produtoPedido);
				BigDecimal qtd = getQuantidadeProdutoVenda(produtoPedido.getProduto(), produtoPedido.getKitProduto());					
				if (!ValidatorHelper.validarEstoqueProdutoOrcamento(produtoPedido.getProduto(), qtd.add(produtoPedido.getQuantidade()))) 
					return false;
	
				if (!ValidatorHelper.validarEstoqueReservadoProduto(produtoPedido.getProduto(), qtd.add(produtoPedido.getQuantidade()))) {
					return false;
				}
				
				if (!ValidatorHelper.validarEstoqueMinimo(produtoPedido.getProduto(), qtd.add(produtoPedido.getQuantidade()))) {
					return false;
				}
			}
		
		} catch (Exception e) {
			// An exception from any item is only logged, and the method then returns true.
			log.error(e);
		}
		return true;
	}

}
