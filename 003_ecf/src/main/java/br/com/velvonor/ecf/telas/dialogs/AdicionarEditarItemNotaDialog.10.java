package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.Adicao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.DeclaracaoImportacao;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.ProducaoEscalaRelevanteEnum;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class AdicionarEditarItemNotaDialog extends VelvonorDialog {

	private NotaFiscal notaFiscal;
	private ItemNotaFiscal itemNotaFiscal;
	private boolean shouldCarregar = false;
	private Button btSelecionarIcms;
	private Combo comboModalidadeBc;
	private Composite compositeSubstTributria;
	private Label lblValorIcmsStF;
	private Label txtValorCofins;
	private Label txtValorIcms;
	private Label txtValorIpi;
	private Label txtValorPisCofins;
	private Label lblValorFcp;
	private Label lblValorIpiDevolvido;
	private MoneyTextField txtAliquotaMVA;
	private MoneyTextField txtValorLiquido;
	private TabFolder tabFolder;
	private TabItem tbtmTributaoDiferenciada;
	private static Text txtBaseCalc;
	private Text txtCstIcms;
	private Text txtCstIpi;
	private Text txtDescCfop;
	private Text txtCnpjFabricante;
	private boolean alteradoBaseIcmsManualmente = false;
	private static boolean isFechandoDialog = false;
	private boolean isEditandoFinalizandoProduto = false;
	private boolean resetarBaseCalculo = false;

	/**
	 * Picks the ICMS base for Simples Nacional items: the field's text for petroleum derivatives
	 * and code "9999", the stored original base after a reset, otherwise null so the helper
	 * computes its own base.
	 */
	private void calcularImpostoSimplesNacional(Boolean calcularNovamenteICMSComRed) throws Exception {
		// CFOPs de remessa/retorno e outras saídas permitem editar a base de cálculo
		List<String> cfops = Arrays.asList("5913", "5916", "6913", "6916", "5949", "6949");
		if (cfops.contains(itemNotaFiscal.getCfop().getCodigo())
				|| new CFOPService().isDevolucao(itemNotaFiscal.getCfop().getCodigo())) {
			txtBaseCalc.setEditable(true);
		}

		if (itemNotaFiscal.getProduto().isDerivadoPetroleo()) {
			itemNotaFiscal.setCstIcms(new CSTService().findByCodigo("61", "ICMS"));
			// The field holds a Brazilian-formatted number, so thousands dots are removed and the
			// decimal comma becomes a dot: "1.234,56" parses as 1234.56.
			calcularImpostoNota(new BigDecimal(txtBaseCalc.getText().replace(".", "").replace(",", ".")),
					calcularNovamenteICMSComRed);
			btSelecionarIcms.setEnabled(true);
			txtCstIcms.setEnabled(true);
		} else if (itemNotaFiscal.getProduto().getCodigoInterno().equalsIgnoreCase("9999")) {
			calcularImpostoNota(new BigDecimal(txtBaseCalc.getText().replace(".", "").replace(",", ".")),
					calcularNovamenteICMSComRed);
			txtBaseCalc.setEditable(true);
		} else if (resetarBaseCalculo) {
			itemNotaFiscal.setReducaoBaseIcmsJaAplicado(false);
			// A zero original base means none was kept, so the current base is used instead; the
			// reduction flag is cleared first so the helper can apply the reduction again to that
			// base.
			BigDecimal base = itemNotaFiscal.getBaseCalcIcmsOriginal().compareTo(BigDecimal.ZERO) != 0
					? itemNotaFiscal.getBaseCalcIcmsOriginal() : itemNotaFiscal.getBaseCalcIcms();
			calcularImpostoNota(base, calcularNovamenteICMSComRed);
			// The reset flag serves one recalculation only and is cleared once that recalculation
			// has run.
			resetarBaseCalculo = false;
		} else {
			calcularImpostoNota(null, calcularNovamenteICMSComRed);
		}
	}

	/**
	 * The field's value is used for code "9999", when the item allows base editing, or after a
	 * manual change; any other case resets to the original base or lets the helper compute it.
	 */
	private void calcularImpostoLucroRealPresumido(Boolean calcularNovamenteICMSComRed) throws Exception {
		if (!itemNotaFiscal.getProduto().getCodigoInterno().equalsIgnoreCase("9999")
				&& !itemNotaFiscal.isEditarBaseCalculoIcms() && !alteradoBaseIcmsManualmente) {
			if (resetarBaseCalculo) {
				calcularImpostoNota(itemNotaFiscal.getBaseCalcIcmsOriginal(), calcularNovamenteICMSComRed);
				resetarBaseCalculo = false;
			} else {
				calcularImpostoNota(null, calcularNovamenteICMSComRed);
			}
		} else {
			// base de cálculo informada manualmente no campo
			calcularImpostoNota(new BigDecimal(txtBaseCalc.getText().replace(".", "").replace(",", ".")),
					calcularNovamenteICMSComRed);
			// The manual-change flag is cleared after one use, so the next recalculation falls
			// back to the computed base unless the field is edited again.
			alteradoBaseIcmsManualmente = false;
		}
	}

	private void calcularImpostoNota(BigDecimal baseCalculo, Boolean calcularNovamenteICMSComRed) throws Exception {
		ImpostoHelper.calcularImpostoNota(itemNotaFiscal, baseCalculo, calcularNovamenteICMSComRed);
	}

	/**
	 * Items with these ICMS CSTs get a zero base, and the original base is zeroed too so a later
	 * reset cannot bring back the old amount. The item's own zeroing rule, when set, skips this.
	 */
	private void aplicarRegrasCst() {
		if (itemNotaFiscal.getCstIcms() != null
				&& Arrays.asList("02", "15", "53", "61").contains(itemNotaFiscal.getCstIcms().getCodigo())
				&& !itemNotaFiscal.isRegraZerarBaseCalculo()) {
			itemNotaFiscal.setBaseCalcIcms(BigDecimal.ZERO);
			itemNotaFiscal.setBaseCalcIcmsOriginal(BigDecimal.ZERO);
		}
	}

	/**
	 * Null tax values are shown as zero currency. The net value is the total minus the discount,
	 * so the discount must not be null here.
	 */
	private void atualizarCampos() {
		NumberFormat ci = NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL);
		txtValorIcms.setText(ci.format(getOrDefault(itemNotaFiscal.getValorIcms())));
		txtValorIpi.setText(ci.format(getOrDefault(itemNotaFiscal.getValorIpi())));
		txtValorPisCofins.setText(ci.format(getOrDefault(itemNotaFiscal.getValorPis())));
		txtValorCofins.setText(ci.format(getOrDefault(itemNotaFiscal.getValorCofins())));
		lblValorIcmsStF.setText(ci.format(getOrDefault(itemNotaFiscal.getValorIcmsST())));
		lblValorFcp.setText(ci.format(getOrDefault(itemNotaFiscal.getValorFcp())));
		lblValorIpiDevolvido.setText(ci.format(getOrDefault(itemNotaFiscal.getValorIpiDevolvido())));
		txtDescCfop.setText(itemNotaFiscal.getCfop().getDescricao());
		txtValorLiquido.setText(ci.format(itemNotaFiscal.getValorTotal().subtract(itemNotaFiscal.getValorDesconto())));
		// Base editing is allowed for one calculation cycle only and is switched off after every
		// display refresh.
		itemNotaFiscal.setEditarBaseCalculoIcms(false);
	}

	private BigDecimal getOrDefault(BigDecimal value) {
		return value != null ? value : BigDecimal.ZERO;
	}

	@Override
	protected void okPressed()
	{
		try {
			// This static flag stays true if any validation returns early, because only the
			// success path resets it.
			isFechandoDialog = true;
			if(EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi() && itemNotaFiscal.getCstIpi() == null) {
				itemNotaFiscal.setCstIpi(new CSTService().findByCodigo("99", "IPI"));
			}
			
			if(txtCstIpi.getText().isEmpty()) {
				itemNotaFiscal.setCstIcms(null);
			}
			
			if(!notaFiscal.isNotaComplementarICMS()) {
				if(itemNotaFiscal.getQuantidade().compareTo(BigDecimal.ZERO) == 0) {
					new ErroDialog("A quantidade do item não pode ser ZERO").open();
					return;
				}
				// The check runs only when the unit price is positive: with quantity 2 at 10.00, a
				// discount of 20.00 or more is refused.
				if(itemNotaFiscal.getValorUnitario().compareTo(BigDecimal.ZERO) > 0 && 
						itemNotaFiscal.getValorDesconto() != null &&
						itemNotaFiscal.getValorDesconto().compareTo(MoneyHelper.multiplicar(itemNotaFiscal.getValorUnitario(), itemNotaFiscal.getQuantidade())) >= 0) {
					setErrorMessage("O valor de desconto não pode ser igual ou maior que o valor do item!");
					return;
				} 
			}
			// The product is reloaded from the database so the stock checks below see current
			// stock, not cached values.
			EntityManagerHelper.refresh(itemNotaFiscal.getProduto());
			
			if(!itemNotaFiscal.getNotaFiscal().isEntrada() && !notaFiscal.isContabil()) {
				BigDecimal qtdVenda = NotaFiscalViewModel.getQuantidadeProdutoVenda(notaFiscal, itemNotaFiscal.getProduto(), itemNotaFiscal.getKitProduto());
				// When the item is new rather than loaded for editing, its quantity is added to
				// the quantity already on the note before checking stock.
				if(!shouldCarregar) {
					qtdVenda = qtdVenda.add(itemNotaFiscal.getQuantidade());
				}
				if(!ValidatorHelper.validarEstoqueProduto(itemNotaFiscal.getProduto(), qtdVenda)) {
					return;
				}
				
				if(!ValidatorHelper.validarEstoqueReservadoProduto(itemNotaFiscal.getProduto(), qtdVenda)) {
					return;
				}
				
				if(!ValidatorHelper.validarEstoqueMinimo(itemNotaFiscal.getProduto(), qtdVenda)) {
					return;
				}
			}
			
			// This second pass checks the item's own quantity alone, on top of the accumulated
			// check above.
			if(!notaFiscal.isContabil() && !itemNotaFiscal.getNotaFiscal().isEntrada()) {
				if(!ValidatorHelper.validarEstoqueProduto(itemNotaFiscal.getProduto(), itemNotaFiscal.getQuantidade())) {
					return;
				}
				if(!ValidatorHelper.validarEstoqueReservadoProduto(itemNotaFiscal.getProduto(), itemNotaFiscal.getQuantidade())) {
					return;
				}
				if(!ValidatorHelper.validarEstoqueMinimo(itemNotaFiscal.getProduto(), itemNotaFiscal.getQuantidade())) {
					return;
				}
			}
			
			if(itemNotaFiscal.getValorDesoneracaoIcms() == null) {
				itemNotaFiscal.setValorDesoneracaoIcms(BigDecimal.ZERO);
			}
			
			// Any reason code other than "00" requires a non-zero exemption value; null was turned
			// into zero just above so the comparison cannot fail.
			if(!itemNotaFiscal.getMotivoDesoneracao().equals("00") && itemNotaFiscal.getValorDesoneracaoIcms().compareTo(BigDecimal.ZERO) == 0) {
				new ErroDialog("O motivo da desoneração deve ser informado").open();
				return;
			}
			
			ValidatorHelper.validar(itemNotaFiscal);
			
			// CEST is required for ST CSTs, and for CST 90 or an empty code when there is an ST
			// value, once the rule applies on the note's issue date. Items with ICMS sharing are
			// exempt.
			if( ImpostoHelper.isLiberadoNotaTecnica(itemNotaFiscal.getNotaFiscal().getDataEmissao()) && !itemNotaFiscal.isItemNotaComIcmsPartilha() && 
					( (Arrays.asList("10","30","60","70","201","202","203","500")).contains(itemNotaFiscal.getCstIcms().getCodigo()) ||
							(Arrays.asList("90","").contains(itemNotaFiscal.getCstIcms().getCodigo()) && itemNotaFiscal.getValorIcmsST().compareTo(BigDecimal.ZERO) > 0 ) ) 
					&&(itemNotaFiscal.getProduto().getCest() == null || itemNotaFiscal.getProduto().getCest().isEmpty())) {
				new ErroDialog("Produto não possui CEST. Verifique o cadastro do produto!\nPara operações de ICMS ST é obrigatório informar o CEST").open();
				return;
			}
			
			if(((Arrays.asList("10","30","201","202","203")).contains(itemNotaFiscal.getCstIcms().getCodigo())) 
					&& itemNotaFiscal.getModalidadeBCST() == null) {
				new ErroDialog("Para operações de ICMS de substituição tributária é nescessário informar \n"
						+ "a modalidade de determinação da base de cálculo do ICMS ST.").open();
				// Moves to the tab at index 2, which holds the ST base mode field.
				tabFolder.setSelection(2);
				return;
			}
			
			if(itemNotaFiscal.isIndicadorEscalaRelevante()) {
				if(itemNotaFiscal.getProduto().getCest() == null || itemNotaFiscal.getProduto().getCest().isEmpty()) {
					new ErroDialog("Produto não possui CEST. Verifique o cadastro do produto!\nQuando informado a produção em escala relevante é obrigatório informar o CEST").open();
					return;
				}
				// When production at relevant scale is NAO, a valid manufacturer CNPJ is required;
				// focus goes to that field and no message is shown.
				if(itemNotaFiscal.getProducaoEscalaRelevante().equals(ProducaoEscalaRelevanteEnum.NAO) 
						&& !ValidatorHelper.isCnpjValido(itemNotaFiscal.getCnpjFabricante())) {
					txtCnpjFabricante.forceFocus();
					return;
				}
			}
			
			if(StringUtils.isNotBlank(itemNotaFiscal.getNumeroPedidoCompra())) {
				if(itemNotaFiscal.getItemPedidoCompra() == null) {
					new ErroDialog("Informe o número do item do pedido de compra").open();
					return;
				}
				// An empty item number or "0" is refused. Other non-positive text such as "00" is
				// not caught by this check.
				if(itemNotaFiscal.getItemPedidoCompra().isEmpty() || itemNotaFiscal.getItemPedidoCompra().equals("0")) {
					new ErroDialog("Informe um número válido, superior a '0', para o item do pedido de compra").open();
					return;
				}
			}
			
			// Import-declaration costs (AFRMM, customs expenses, IOF and II, minus the addition
			// discounts) are added to the other-expenses value only once. The calculated flag
			// stops repeated OK presses from adding them again.
			if(!itemNotaFiscal.getCalculado()) {
				for (DeclaracaoImportacao di : itemNotaFiscal.getDeclaracoesImportacao()) {
					BigDecimal descAdicao = BigDecimal.ZERO;
					for (Adicao adi : di.getAdicoes()) {
						descAdicao = descAdicao.add(adi.getValorDesconto());
					}
					itemNotaFiscal.setValorOutros(itemNotaFiscal.getValorOutros().add(di.getValorAFRMM().add(di.getValorDespesaAduaneira().add(di.getValorIOF().add(di.getValorII().subtract(descAdicao))))));
				}
				itemNotaFiscal.setCalculado(true);
			}
			
			isEditandoFinalizandoProduto = true;
			
			calcularValorImpostoNotaSaida(false);
			// The flag is cleared only on success. The exception handlers leave it set.
			isFechandoDialog = false;
		} catch (ValidationException e) {
			new ErroDialog(e.getMessage()).open();
			buttonBar.setFocus();
			return;
		} catch (Exception e) {
			NotifierHelper.notifyErro("Ocorreu um erro ao adicionar o produdo", "Não foi possível adicionar o produto: ", e);
			buttonBar.setFocus();
			return;
		}
		itemNotaFiscal.setDescricaoProduto(itemNotaFiscal.getDescricaoProduto().trim());
		// The dialog closes only when the item price is not below the allowed minimum.
		if(NotaFiscalViewModel.validarItemValorAbaixoMinimo(itemNotaFiscal)) {
			super.okPressed();
		} else {
			NotifierHelper.notifyErro("Valor abaixo do permitido", "Por favor, altere o valor ou digite a senha");
			return;
		}		
	}
	/**
	 * Returns true for the fixed ST CST list, including an empty code, and for CST 90 when the
	 * note's purpose is "4". It also returns true for CST 60 or 500 when the purpose is "1" and
	 * the buyer is not a final consumer, though both are already in the first list.
	 */
	private boolean isIcmsSubstituicaoTributaria() {
		String cstCodigo = itemNotaFiscal.getCstIcms().getCodigo();
		String finalidade = notaFiscal.getFinalidade();

		// CSTs que sempre indicam substituição tributária
		Set<String> cstSubstituicaoTributaria = new HashSet<>(Arrays.asList("10", "30", "60", "70", "201", "202", "203", "500", "900", ""));

		if (cstSubstituicaoTributaria.contains(cstCodigo)) {
			return true;
		}

		// CST 90 é tributável se a finalidade for 4
		if ("90".equals(cstCodigo) && "4".equals(finalidade)) {
			return true;
		}

		// Para CSTs 60 e 500 na finalidade 1 para contribuinte
		Set<String> cstEntrada = new HashSet<>(Arrays.asList("60", "500"));

		if (cstEntrada.contains(cstCodigo) && "1".equals(finalidade) && !notaFiscal.isConsumidorFinalBoolean()) {
			return true;
		}

		return false;
	}
	
	private void ativarSubst(boolean ativar) {
		for (Control control : compositeSubstTributria.getChildren()) {
			control.setEnabled(ativar);
		}

		// While the item is still being loaded, only the controls are toggled, so the values being
		// loaded are not overwritten with defaults or zeros.
		if (!shouldCarregar) {
			String finalidade = notaFiscal.getFinalidade();
			String cstCodigo = itemNotaFiscal.getCstIcms().getCodigo();

			if ("4".equals(finalidade) && ("90".equals(cstCodigo)) ) {
				processarFinalidadeQuatro();
			}

			if ("1".equals(finalidade) && !notaFiscal.isConsumidorFinalBoolean() 
					&& (Arrays.asList("60","500")).contains(cstCodigo)) {
				processarFinalidadeUm();
			}

			ImpostoHelper.carregarSubstTribt(itemNotaFiscal);

			substituicaoTributariaInterestadual(itemNotaFiscal.getNotaFiscal());

			// Turning ST off zeroes the ST values after the interstate adjustment, so no ST amount
			// is left over.
			if (!ativar) {
				zeraSubTributaria();
			}

			initDataBindings();
		}
	}

	private void processarFinalidadeQuatro() {
		// The combo index and the stored mode code are kept the same, index 4 with "4" here, so
		// the UI and the item agree.
		comboModalidadeBc.select(4);
		itemNotaFiscal.setModalidadeBCST("4");

		// MVA starts at zero and the field is unlocked so the user can enter it.
		itemNotaFiscal.setAliquotaMva(BigDecimal.ZERO);

		txtAliquotaMVA.setEnabled(true);
	}

	private void processarFinalidadeUm() {
		comboModalidadeBc.select(3);
		itemNotaFiscal.setModalidadeBCST("3");
	}
	
	private void ativarDesativarTabItemTributacaoDiferenciada(){
		// The tab is always disposed and rebuilt, so switching back and forth never leaves a
		// duplicate tab; bindings are then set up again for the new controls.
		if ((tbtmTributaoDiferenciada != null) && (!tbtmTributaoDiferenciada.isDisposed())) {
			tbtmTributaoDiferenciada.dispose();
		}
		if (this.itemNotaFiscal.isTributacaoDiferenciada()) {
			tabItemTributacaoDiferenciada();
		}
		initDataBindings();
	}	
}
