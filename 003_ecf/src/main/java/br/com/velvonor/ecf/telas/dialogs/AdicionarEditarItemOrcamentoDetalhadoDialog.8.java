package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBeneficioFiscalService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.empresa.TributacaoGeralEmpresa;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class AdicionarEditarItemOrcamentoDetalhadoDialog extends VelvonorDialog {

	private static Logger log = Logger.getLogger(AdicionarEditarItemOrcamentoDetalhadoDialog.class);
	private DataBindingContext bindingContext;

	private Orcamento orcamento;
	private ItemOrcamento itemOrcamento;

	private boolean shouldCarregar = false;

	private Combo comboModalidadeBc;
	private Composite compositeSubstTributria;

	private Label lblValorIcmsStF;
	private Label txtValorCofins;
	private Label txtValorIcms;
	private Label txtValorIpi;
	private Label txtValorPisCofins;
	private Label lblValorFcp;
	private Label lblValorIpiDevolvido;
	private MoneyTextField txtValorLiquido;
	private TabFolder tabFolder;
	private TabItem tbtmTributaoDiferenciada;

	private Text txtBaseCalc;
	private Text txtCfop;
	private Text txtCstIcms;
	private Text txtCstIpi;
	private Text txtCstPisCofins;
	private Text txtDescCfop;
	private Text txtBeneficioFiscal;

	/**
	 * Resolves the CFOP for the item. Complement-ICMS products get null. Without CST-by-NCM the
	 * order is item CFOP, product parameter, NCM taxation, then company taxation; with it, item
	 * CFOP then budget nature.
	 */
	private CFOP getCfop(Produto produto) throws Exception {

		if (produto.isComplementoIcms()) {
			return null;
		}

		// Quando NÃO usar CST Ncm, o cfop é o do item, do parâmetro do produto,
		// do Ncm ou da tributação geral configurada na empresa.
		if (!new ProdutoService().isUtilizarCstNcm(produto)) {
			// The product parameter is read before checking the item CFOP, but it is used only
			// when the item has no CFOP of its own.
			ParametroProduto p = ImpostoHelper.parametroProduto(this.itemOrcamento.getProduto());
			if (this.itemOrcamento.getCfop() != null) {
				return this.itemOrcamento.getCfop();
			}else if(p != null){
				adicionarReducaoBase();
				return p.getCfop();
			} else {

				TributacaoPorNCM tributacao;

				// The item CFOP was already returned above, so on this branch the NCM lookup is
				// keyed by the budget's nature or by null.
				if (this.itemOrcamento.getCfop() != null) {
					tributacao = ImpostoHelper.tributacaoNcmByCFOP(this.itemOrcamento.getProduto(), this.itemOrcamento.getCfop());
				} else if (this.orcamento.getNatureza() != null) {
					tributacao = ImpostoHelper.tributacaoNcmByCFOP(this.itemOrcamento.getProduto(), this.orcamento.getNatureza());
				} else {
					tributacao = ImpostoHelper.tributacaoNcmByCFOP(this.itemOrcamento.getProduto(), null);
				}

				// Encontrou tributação do ncm
				if (tributacao != null) {
					adicionarReducaoBaseNcm();
					return tributacao.getCfop();
				} else {

					TributacaoGeralEmpresa tributacaoGeral = ImpostoHelper.tributacaoGeralEmpresa(produto, this.itemOrcamento.getCfop());
					if (tributacaoGeral != null) {
						return tributacaoGeral.getCfop();
					} else {
						AdicionarEditarItemOrcamentoDetalhadoDialog.log.error("Não encontrado CFOP de tributação para o produto informado");
						// Ends the dialog flow when neither NCM nor company taxation yields a
						// CFOP; the message carries the NCM exception number, or "" without a
						// product.
						throw new NullParametroNcmException(this.itemOrcamento.getProduto() != null ? this.itemOrcamento.getProduto().getNcmNumeroExcecao() : "");
					}
				}

			}
		}

		// Quando SIM, usa o cfop do item ou, sem ele, a natureza do orçamento.
		else {

			// Returns null instead of throwing, which makes setCstsAliquotasProduto skip the
			// taxation load silently.
			if (this.itemOrcamento.getCfop() == null && this.itemOrcamento.getOrcamento().getNatureza() == null) {
				AdicionarEditarItemOrcamentoDetalhadoDialog.log.error("CFOP não encontrado para consulta da tributação!");
				return null;
			}

			if (this.itemOrcamento.getCfop() != null) {
				return this.itemOrcamento.getCfop();
			} else {
				return this.itemOrcamento.getOrcamento().getNatureza();
			}
		}

	}

	/**
	 * Applies the CSTs and rates for the resolved CFOP to the item and mirrors them in the text
	 * fields, then rebinds.
	 */
	private void setCstsAliquotasProduto(Produto produto, Date vigencia) throws Exception {

		// Without a CFOP no taxation can be looked up, so the CSTs, rates and labels keep their
		// previous values.
		if (getCfop(produto) == null) {
			return;
		}

		// getCfop is called a second time here, so with no item CFOP its reduction helpers run
		// again before the tax object is built.
		AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(produto, vigencia, getCfop(produto), this.itemOrcamento.getOrcamento().getCliente());

		ImpostoHelper.setCstsAliquotasProduto(trib, this.itemOrcamento);

		if (trib.getProduto() != null) {
			this.txtCstIcms.setText(this.itemOrcamento.getCstIcms() != null ? this.itemOrcamento.getCstIcms().getCodigo() + " - " + this.itemOrcamento.getCstIcms().getDescricao() : "");
			this.txtCstIpi.setText(this.itemOrcamento.getCstIpi() != null ? this.itemOrcamento.getCstIpi().getCodigo() + " - " + this.itemOrcamento.getCstIpi().getDescricao() : "");
			this.txtCstPisCofins.setText(this.itemOrcamento.getCstPisCofins() != null ? this.itemOrcamento.getCstPisCofins().getCodigo() + " - " + this.itemOrcamento.getCstPisCofins().getDescricao() : "");
			ImpostoHelper.carregarSubstTribt(this.itemOrcamento);
			// Reads the item CFOP the helper set; it must not be null here.
			this.txtCfop.setText(this.itemOrcamento.getCfop().getCodigo());

		} else {
			this.txtCstIcms.setText("");
			this.txtCstIpi.setText("");
			this.txtCstPisCofins.setText("");
			this.txtBeneficioFiscal.setText("");
			this.txtCfop.setText("");

		}

		// Under regimes "SI" and "SM" every rate and the ICMS base are forced to zero after the
		// helper filled them; benefit labels load only for other regimes.
		if ((EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI")) || (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SM"))) {
			// Zera todas as aliquotas e base de calculo
			this.itemOrcamento.setAliquotaIcms(BigDecimal.ZERO);
			this.itemOrcamento.setAliquotaIpi(BigDecimal.ZERO);
			this.itemOrcamento.setAliquotaPis(BigDecimal.ZERO);
			this.itemOrcamento.setAliquotaCofins(BigDecimal.ZERO);
			this.itemOrcamento.setBaseCalcIcms(BigDecimal.ZERO);
		} else {
			carregarLabelBeneficioFiscal();
		}

		initDataBindings();
	}

	@Override

	protected Point getInitialSize() {
		return new Point(1050, 693);
	}

	protected void atualizarCstIcms(CST icms) {
		try {
			if (icms != null) {
				this.itemOrcamento.setCstIcms(icms);

				carregarLabelCstIcms();
				calcularValorImpostoNotaSaida();
				// The static diferimento check runs after the recalculation so it sees the new
				// values.
				AdicionarEditarItemOrcamentoDetalhadoDialog.isICMSDiferimento(this.itemOrcamento);

				if (!EmpresaHelper.isEmpresaSimplesNacional()) {
					// The product's benefit code is kept only when it is allowed for the new ICMS
					// CST; otherwise it is cleared so an incompatible pair is never stored.
					if (new ParametroBeneficioFiscalService().isPermitidoBeneficioForCstIcms(this.itemOrcamento.getProduto().getCodigoBeneficioFiscal(), icms)) {
						this.itemOrcamento.setCodigoBeneficioFiscal(this.itemOrcamento.getProduto().getCodigoBeneficioFiscal());
						carregarLabelBeneficioFiscal();
					} else {
						this.itemOrcamento.setCodigoBeneficioFiscal(null);
						carregarLabelBeneficioFiscal();
					}

				}
			}
		} catch (Exception e) {
			AdicionarEditarItemOrcamentoDetalhadoDialog.log.error(e.getMessage());
		}
	}

	protected void atualizarCstIpi(CST ipi) {
		try {
			if (ipi != null) {
				this.itemOrcamento.setCstIpi(ipi);

				carregarLabelCstIpi();
				calcularValorImpostoNotaSaida();
			}
		} catch (Exception e) {
			AdicionarEditarItemOrcamentoDetalhadoDialog.log.error(e.getMessage());
		}
	}

	protected void atualizarCstPisCofins(CST pis) {
		try {
			if (pis != null) {
				this.itemOrcamento.setCstPisCofins(pis);

				carregarLabelCstPisCofins();
				calcularValorImpostoNotaSaida();
			}
		} catch (Exception e) {
			AdicionarEditarItemOrcamentoDetalhadoDialog.log.error(e.getMessage());
		}
	}

	protected void atualizarBeneficioFiscal(ParametroBeneficioFiscal beneficio) {
		try {
			if (beneficio != null) {
				this.itemOrcamento.setCodigoBeneficioFiscal(beneficio.getCodigo());

				carregarLabelBeneficioFiscal();
			}
		} catch (Exception e) {
			AdicionarEditarItemOrcamentoDetalhadoDialog.log.error(e.getMessage());
		}
	}

	public String formatarDouble(double valor) {
		return String.format("%.2f", valor);
	}

	public ItemOrcamento getItemOrcamento() {
		return this.itemOrcamento;
	}

	/**
	 * Recalculates item taxes and refreshes the value labels. It does nothing unless item, product
	 * and CFOP are all set, and rethrows any failure after logging it.
	 */
	private void calcularValorImpostoNotaSaida() throws Exception {
		try {

			if ((this.itemOrcamento != null) && (this.itemOrcamento.getProduto() != null) && (this.itemOrcamento.getCfop() != null)) {
				if ((!(EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI"))) && (!(EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SM")))) {
					if (this.itemOrcamento.getProduto().getCodigoInterno().equalsIgnoreCase("9999")) {
						// The base field is in Brazilian format, so thousand dots are dropped and
						// the decimal comma becomes a dot before parsing: "1.234,56" becomes
						// 1234.56.
						ImpostoHelper.calcularImpostoNota(this.itemOrcamento, new BigDecimal(this.txtBaseCalc.getText().replace(".", "").replace(",", ".")));
						this.txtBaseCalc.setEnabled(true);
					} else if (this.itemOrcamento.isEditarBaseCalculoIcms()) {
						ImpostoHelper.calcularImpostoNota(this.itemOrcamento, new BigDecimal(this.txtBaseCalc.getText().replace(".", "").replace(",", ".")));
					} else {
						ImpostoHelper.calcularImpostoNota(this.itemOrcamento, null);
						initDataBindings();
					}

				} else {

					this.txtBaseCalc.setEditable(false);
					List<String> cfops = Arrays.asList("5913", "5916", "6913", "6916", "5949", "6949");
					if ((cfops.contains(this.itemOrcamento.getCfop().getCodigo())) || (new CFOPService().isDevolucao(this.itemOrcamento.getCfop().getCodigo()))) {
						this.txtBaseCalc.setEditable(true);
					}
					if (this.itemOrcamento.getProduto().getCodigoInterno().equalsIgnoreCase("9999")) {
						ImpostoHelper.calcularImpostoNota(this.itemOrcamento, new BigDecimal(this.txtBaseCalc.getText().replace(".", "").replace(",", ".")));
						this.txtBaseCalc.setEditable(true);

					} else {
						ImpostoHelper.calcularImpostoNota(this.itemOrcamento, null);
					}

				}

				// Runs after the base-field editability set above, so an exempt ICMS CST other
				// than "90" always ends up locking the base field, whatever the CFOP list allowed.
				if (this.itemOrcamento.getCstIcms() != null && ImpostoHelper.isCstIcmsIsenta(this.itemOrcamento.getCstIcms()) && !this.itemOrcamento.getCstIcms().getCodigo().equals("90")) {
					this.txtBaseCalc.setEditable(false);
				} else {
					this.txtBaseCalc.setEditable(true);
				}

				NumberFormat ci = NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL);

				// ICMS ST may be null on the item, so zero is shown in that case.
				BigDecimal valorIcmsST = this.itemOrcamento.getValorIcmsST() != null ? this.itemOrcamento.getValorIcmsST() : BigDecimal.ZERO;

				this.txtValorIcms.setText(ci.format(this.itemOrcamento.getValorIcms()));
				this.txtValorIpi.setText(ci.format(this.itemOrcamento.getValorIpi()));
				this.txtValorPisCofins.setText(ci.format(this.itemOrcamento.getValorPis()));
				this.txtValorCofins.setText(ci.format(this.itemOrcamento.getValorCofins()));
				this.lblValorIcmsStF.setText(ci.format(valorIcmsST));
				this.lblValorFcp.setText(ci.format(this.itemOrcamento.getValorFcp()));
				this.lblValorIpiDevolvido.setText(ci.format(this.itemOrcamento.getValorIpiDevolvido()));
				this.txtDescCfop.setText(this.itemOrcamento.getCfop().getDescricao());
				// Net value is total minus discount, e.g. 100,00 - 15,00 shows R$ 85,00.
				this.txtValorLiquido.setText(ci.format(this.itemOrcamento.getValorTotal().subtract(this.itemOrcamento.getValorDesconto())));

				if (this.bindingContext != null) {
					this.bindingContext.updateTargets();
				}
				// The flag is consumed by one recalculation; the next call computes the base again
				// unless something sets it back to true.
				this.itemOrcamento.setEditarBaseCalculoIcms(false);

			}

		} catch (Exception e) {
			AdicionarEditarItemOrcamentoDetalhadoDialog.log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Each failed check shows an error and returns before super.okPressed, so the dialog stays
	 * open with the item unchanged.
	 */
	@Override
	protected void okPressed() {
		try {

			if (this.itemOrcamento.getProduto() == null) {
				new ErroDialog("Não há produto selecionado").open();
				return;
			}

			if (this.itemOrcamento.getQuantidade().compareTo(BigDecimal.ZERO) == 0) {
				new ErroDialog("A quantidade do item não pode ser ZERO").open();
				return;
			}

			// The discount limit applies only to a positive unit price: with 10,00 x 3 a discount
			// of 30,00 or more is rejected.
			if (this.itemOrcamento.getValorUnitario().compareTo(BigDecimal.ZERO) > 0) {
				if ((this.itemOrcamento.getValorDesconto() != null) && (this.itemOrcamento.getValorDesconto().compareTo(MoneyHelper.multiplicar(this.itemOrcamento.getValorUnitario(), this.itemOrcamento.getQuantidade())) >= 0)) {
					setErrorMessage("O valor de desconto não pode ser igual ou maior que o valor do item!");
					return;
				}
			}

			// The product is refreshed from the database so later checks such as CEST read current
			// data.
			EntityManagerHelper.refresh(this.itemOrcamento.getProduto());

			// Null desoneração value is normalised to zero so the comparison below cannot fail on
			// null.
			if (this.itemOrcamento.getValorDesoneracaoIcms() == null) {
				this.itemOrcamento.setValorDesoneracaoIcms(BigDecimal.ZERO);
			}

			// Any motive other than "00" needs a nonzero desoneração value.
			if (!this.itemOrcamento.getMotivoDesoneracao().equals("00") && (this.itemOrcamento.getValorDesoneracaoIcms().compareTo(BigDecimal.ZERO) == 0)) {
				new ErroDialog("O motivo da desoneração deve ser informado").open();
				return;
			}
			ValidatorHelper.validar(this.itemOrcamento);

			if (ImpostoHelper.isLiberadoNotaTecnica(this.itemOrcamento.getOrcamento().getDataEmissao())) {
				if (!this.itemOrcamento.isItemNotaComIcmsPartilha()) {
					// CEST is required for these ICMS CSTs, and for "90"/"900" only when ICMS ST
					// is positive, once the technical note applies to the emission date.
					if ((Arrays.asList("10", "30", "60", "70", "201", "202", "203", "500").contains(this.itemOrcamento.getCstIcms().getCodigo())) || ((Arrays.asList("90", "900").contains(this.itemOrcamento.getCstIcms().getCodigo())) && (this.itemOrcamento.getValorIcmsST().compareTo(BigDecimal.ZERO) > 0))) {
						if ((this.itemOrcamento.getProduto().getCest() == null) || (this.itemOrcamento.getProduto().getCest().isEmpty())) {
							new ErroDialog("Produto não possui CEST. Verifique o cadastro do produto!\nPara operações de ICMS ST é obrigatório informar o CEST").open();
							return;
						}

					}
				}
			}
			if (Arrays.asList("10", "30", "201", "202", "203").contains(this.itemOrcamento.getCstIcms().getCodigo())) {
				if (this.itemOrcamento.getModalidadeBCST() == null) {
					new ErroDialog("Para operações de ICMS de substituição tributária é nescessário informar \n" + "a modalidade de determinação da base de cálculo do ICMS ST.").open();
					// Switches to the third tab, where the ST base modality is chosen.
					this.tabFolder.setSelection(2);
					return;
				}
			}

		} catch (ValidationException e) {
			new ErroDialog(e.getMessage()).open();
			this.buttonBar.setFocus();
			return;
		} catch (Exception e) {
			NotifierHelper.notifyErro("Ocorreu um erro ao adicionar o produdo", "Não foi possível adicionar o produto: ", e);
			this.buttonBar.setFocus();
			return;
		}

		// Trimming happens only after every check passed, just before closing.
		this.itemOrcamento.setDescricaoProduto(this.itemOrcamento.getDescricaoProduto().trim());
		super.okPressed();
	}

	/**
	 * CSTs "60" and "500" count as substitution only when the budget is not for a final consumer.
	 */
	private boolean isIcmsSubstituicaoTributaria() {
		if (Arrays.asList("10", "30", "70", "201", "202", "203", "900").contains(this.itemOrcamento.getCstIcms().getCodigo())) {
			return true;
		}
		if (Arrays.asList("60", "500").contains(this.itemOrcamento.getCstIcms().getCodigo())) {
			if (!this.orcamento.isConsumidorFinal()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Enables or disables every control in the substitution panel. While shouldCarregar is true
	 * only the enable state changes, with no recalculation or rebinding.
	 */
	private void ativarSubst(boolean ativar) {
		for (Control control : this.compositeSubstTributria.getChildren()) {
			control.setEnabled(ativar);
		}

		if (!this.shouldCarregar) {
			if (!this.orcamento.isConsumidorFinal()) {
				if (Arrays.asList("60", "500").contains(this.itemOrcamento.getCstIcms().getCodigo())) {
					// Index 3 in the combo and modality "3" are set together so the view and the
					// item agree.
					this.comboModalidadeBc.select(3);
					this.itemOrcamento.setModalidadeBCST("3");
				}
			}
			ImpostoHelper.carregarSubstTribt(this.itemOrcamento);
			substituicaoTributariaInterestadual(this.itemOrcamento.getOrcamento());
			if (!ativar) {
				// Disabling also zeroes the ST values, so stale amounts do not remain on the item.
				zeraSubTributaria();
			}
			initDataBindings();
		}
	}

	/**
	 * The tab is disposed and rebuilt rather than hidden, since SWT tab items cannot be hidden;
	 * the isDisposed check avoids disposing twice.
	 */
	private void ativarDesativarTabItemTributacaoDiferenciada() {
		if ((this.tbtmTributaoDiferenciada != null) && !this.tbtmTributaoDiferenciada.isDisposed()) {
			this.tbtmTributaoDiferenciada.dispose();
		}

		if (this.itemOrcamento.isTributacaoDiferenciada()) {
			tabItemTributacaoDiferenciada();
		}

		initDataBindings();

	}
}
