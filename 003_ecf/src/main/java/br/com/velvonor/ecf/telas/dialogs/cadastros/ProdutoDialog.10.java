package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.CESTService;
import br.com.velvonor.ecf.aplicacao.services.NCMService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cest.CEST;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.List;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ProdutoDialog extends VelvonorCadastroDialog {

	private ProdutoViewModel viewModel;
    private NCMService ncmService = new NCMService();
    private Text txtNcmDesc;
	private Text txtValorComercial;
	private Text txtNcms;
	private Text txtEanTrib;
	private Text txtUniTrib;
	private Text txtQtdeTrib;
	private Text txtValorTrib;
	private ControlDecoration ncmDecoration;
	private TabFolder tabFolder;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TabItem tbtmTributacaoDiferenciada;
	private MoneyTextField txtValorCompra;
	private Button btnParametrosNcm;
	private Text txtCest;
	private MoneyTextField txtCustoAquisicao;
	private MoneyTextField txtCustosVariaveisUnitarios,txtCustosIndiretosFabricacao,txtTaxaImpostoVendas,txtMargemLucroDesejada,txtValorVenda;
	private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
	
	/**
	 * Pesquisa o NCM digitado e o aplica ao produto
	 */
    protected void digitouNcm() {

        // An empty NCM field only hides the warning decoration and leaves the product's NCM
        // unchanged.
        if (!(txtNcms.getText() != null && !txtNcms.getText().isEmpty())) {
            ncmDecoration.hide();
            
            return;
        }

        String ncm = txtNcms.getText();
        List<NCM> encontrados = ncmService.findAllVigenteByNumero(ncm);

        // Only null is treated as "none found". An empty list falls through to the else branch,
        // where get(0) throws IndexOutOfBoundsException.
        if(encontrados == null) {
            btnParametrosNcm.setEnabled(false);
            NotifierHelper.notifyWarn("Atenção!", "Nenhum NCM encontrado.");
            ncmDecoration.hide();
        	
            return;
        }
        
        NCM encontrado;
        if (encontrados.size() > 1) {
            ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
                @Override
                public String getText(Object element) {
                    return ((NCM) element).getDescricao();
                }
            });

            elsd.setElements(encontrados.toArray());
            elsd.setTitle("NCMs");
            elsd.setMessage("Selecione um NCM");

            // 0 is Window.OK. On cancel nothing changes, and the text the user typed stays in the
            // field.
            if (elsd.open() == 0) {
                encontrado = (NCM) elsd.getFirstResult();

                boolean semNcm = viewModel.getProduto().getNcm() == null;
                // Compared against the product's current NCM so that re-entering the same code
                // does not reset the exception number or ask for the CEST again.
                boolean ncmDiferente = !encontrado.getNumero().equals(viewModel.getProduto().getNcm());

                if (semNcm || ncmDiferente) {
                    viewModel.getProduto().setNcm(encontrado.getNumero());
                    viewModel.getProduto().setNumeroExcecao(encontrado.getExcecao());
                    txtNcms.setText(encontrado.getNumero());
                    txtNcmDesc.setText(encontrado.getDescricao() != null ? encontrado.getDescricao() : "");
                    btnParametrosNcm.setEnabled(true);
                    
                    buscarCest(encontrado.getNumero());
                }
            }
        }
        else {
            encontrado = encontrados.get(0);
            
            // Handles a null element inside a one-item result. The field is cleared and the
            // product's NCM is set to null, but the exception number and CEST are kept.
            if (encontrado == null) {
                String msg = MessageFormat.format("O NCM ({0}) não foi encontrado.", ncm);
                NotifierHelper.notifyWarn("Atenção!", msg);
                txtNcms.setText("");
                txtNcmDesc.setText("");
                txtNcms.forceFocus();
                viewModel.getProduto().setNcm(null);

                return;
            }

            boolean semNcm = viewModel.getProduto().getNcm() == null;
            boolean ncmDiferente = !encontrado.getNumero().equals(viewModel.getProduto().getNcm());

            if (semNcm || ncmDiferente) {
                viewModel.getProduto().setNcm(encontrado.getNumero());
                viewModel.getProduto().setNumeroExcecao(encontrado.getExcecao());
                txtNcms.setText(encontrado.getNumero());
                txtNcmDesc.setText(encontrado.getDescricao() != null ? encontrado.getDescricao() : "");
                btnParametrosNcm.setEnabled(true);
                
                buscarCest(encontrado.getNumero());
            }
        }
    }
    
    /**
     * Busca os possiveis codigos de CEST
     * @param ncm - o codigo do ncm a ser consultado
     */
    private void buscarCest(String ncm) {
    	
    	// CEST lookup only runs for a full 8-digit NCM. Shorter codes keep whatever CEST was
    	// already set.
    	if(ncm.length() != 8){
    		
    		return;
    	}
    	
    	List<CEST> cestList = new CESTService().findTabelaByNcmVigencia(ncm);
    	// The empty result is silent in production on purpose. The warning appears only when the
    	// note module is present and the NF-e environment is homologation.
    	if (cestList.isEmpty()) {
    		//so avisa se tem nfe e nfe esta em homologacao
    		if(ModuloHelper.containsNotaFiscal() && 
    				PreferenciaHelper.getAmbienteNfe().equals(AmbienteEnum.HOMOLOGACAO)) {
    			
    			NotifierHelper.notifyWarn("Atenção!", "Não encontrado o CEST para este NCM!");
    		}
    		
    		return;
    	}
    	
       
		if (cestList.size() > 1) {
			
			ElementListSelectionDialog dialogCest = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
					new LabelProvider() {
						@Override
						public String getText(Object element) {
							return ((((CEST) element).getCest()) + " - " + ((CEST) element).getDescricaoCest());
						}
					});
			
			dialogCest.setElements(cestList.toArray());
			dialogCest.setTitle("CEST");
			dialogCest.setMessage("Escolha o CEST conforme a descrição mais adequada");
			
			// With several CESTs the user has to choose one. If the dialog is cancelled, the
			// previous CEST stays on the product.
			if (dialogCest.open() == 0) {
				CEST cest = (CEST) dialogCest.getFirstResult();
				if (cest != null) {
					viewModel.getProduto().setCest(cest.getCest());
					txtCest.setText(cest.getCest());
				}
			}
			
		}
		else {
			viewModel.getProduto().setCest(cestList.get(0).getCest());
			txtCest.setText(cestList.get(0).getCest());
		}
    	
		
    }

    /**
     * For a new product, with no id, the NCM fields are left as built. Only saved products have
     * their NCM text filled in.
     */
    private void carregarTextoNcmCst() {
        Produto produto = viewModel.getProduto();

        if (produto == null || produto.getId() == null)
            return;

        atualizarCamposNcmCst();
    }

	
	private void atualizarCamposNcmCst() {
        Produto produto = viewModel.getProduto();
        boolean isNcm = produto.getNcm() != null;

        if(isNcm){
        	btnParametrosNcm.setEnabled(true);	
        } else {
        	btnParametrosNcm.setEnabled(false);
		}
        
        txtNcms.setText(isNcm ? produto.getNcm() : "");
        // The description comes from the view model's NCM lookup, not from the product's number,
        // so it may be empty even when a number is shown.
        txtNcmDesc.setText(viewModel.getNcmProduto() != null ? viewModel.getNcmProduto().getDescricao() : "");
    }
	
	public void atualizaValoresIniciaisPrecificacao() {
		BigDecimal percentualLucro = viewModel.getProduto().getPercentualLucro() != null 
				? viewModel.getProduto().getPercentualLucro() : new BigDecimal (0);
		
		// The currency format follows the default locale, and only a "R$ " prefix is removed.
		// Under a non-Brazilian default locale the text keeps its own symbol and separators, and
		// calcularValorVendaPrecificacao would then parse it wrongly. The margin is shown in
		// currency format only to get two decimal places.
		txtCustoAquisicao.setText(NumberFormat.getCurrencyInstance().format(viewModel.getProduto().getValorCompra()).replace("R$ ",""));
		txtMargemLucroDesejada.setText(NumberFormat.getCurrencyInstance().format(percentualLucro).replace("R$ ",""));
	}
	
	public void calcularValorVendaPrecificacao() {
		BigDecimal valorVendaPrecificacao = BigDecimal.ZERO;
		BigDecimal custoTotal = BigDecimal.ZERO;
		BigDecimal valorLucroDesejado= BigDecimal.ZERO;
		
		// Text is read as Brazilian-formatted money: dots are dropped as thousands separators and
		// the comma becomes the decimal point, so "1.234,56" parses as 1234.56. An empty or
		// non-numeric field makes new BigDecimal throw NumberFormatException.
		BigDecimal custoAquisicao = new BigDecimal(txtCustoAquisicao.getText().replace(".","").replace(",","."));
		BigDecimal custosVariaveisUnitarios = new BigDecimal(txtCustosVariaveisUnitarios.getText().replace(".","").replace(",","."));
		BigDecimal custosIndiretosFabricacao = new BigDecimal(txtCustosIndiretosFabricacao.getText().replace(".","").replace(",","."));
		BigDecimal margemLucroDesejada = new BigDecimal(txtMargemLucroDesejada.getText().replace(".","").replace(",","."));
		BigDecimal impostoVendasDesejada = new BigDecimal(txtTaxaImpostoVendas.getText().replace(".","").replace(",","."));
		 
		// new BigDecimal never returns null, so these checks always pass.
		if(custoAquisicao!=null && custosVariaveisUnitarios!=null && custosIndiretosFabricacao!=null) {
			custoTotal = custoAquisicao.add(custosVariaveisUnitarios).add(custosIndiretosFabricacao);
		}
		
		if(margemLucroDesejada!=null) {
			// The margin is a percentage, so 20 means 0.20 of custoTotal. The second argument of
			// setScale is rounding mode 4, which is HALF_UP.
			valorLucroDesejado =  custoTotal.multiply((margemLucroDesejada.divide(new BigDecimal("100")))).setScale(casasAposVirgulaValorUnitario,4);
		}
		
		// Divisor for pricing the tax into the sale price: a 10 percent tax gives 0.90.
		BigDecimal divisorImpostoVendas = BigDecimal.ONE.subtract(impostoVendasDesejada.divide(new BigDecimal("100")));
		
		// Lucro is added to custoTotal and the sum is divided by (1 - tax/100), so the tax is
		// charged on the final price. Example: cost 100, margin 20, tax 10 gives (100 + 20) / 0.90
		// = 133.33 at two places. A tax rate of 100 makes the divisor zero and the division throws
		// ArithmeticException.
		valorVendaPrecificacao = custoTotal.add(valorLucroDesejado).
				divide(divisorImpostoVendas,casasAposVirgulaValorUnitario,4);
		
		// The acquisition cost entered in pricing also overwrites the purchase price field.
		txtValorCompra.setText(NumberFormat.getCurrencyInstance().format(custoAquisicao).replace("R$ ",""));
		txtValorVenda.setText(NumberFormat.getCurrencyInstance().format(valorVendaPrecificacao).replace("R$ ",""));
		txtValorComercial.setText(NumberFormat.getCurrencyInstance().format(valorVendaPrecificacao).replace("R$ ",""));	
		viewModel.getProduto().setValorUnitarioComercial(valorVendaPrecificacao);
		// The same computed price is stored as the commercial unit value and as the suggested
		// value, and the margin typed is kept as the product's percentualLucro.
		viewModel.getProduto().setValorSugerido(valorVendaPrecificacao);
		viewModel.getProduto().setPercentualLucro(margemLucroDesejada);
	}
	
	/**
	 * Only the pricing input fields are toggled. The computed sale and commercial value fields
	 * keep their own enabled state.
	 */
	public void verificaUtilizarPrecificacao(boolean isUtilizarPrecificacao) {
		txtCustoAquisicao.setEnabled(isUtilizarPrecificacao);
		txtCustosVariaveisUnitarios.setEnabled(isUtilizarPrecificacao);
		txtCustosIndiretosFabricacao.setEnabled(isUtilizarPrecificacao);
		txtTaxaImpostoVendas.setEnabled(isUtilizarPrecificacao);
		txtMargemLucroDesejada.setEnabled(isUtilizarPrecificacao);
	}

	 
	/**
	 * The tab uses a three-column grid: label, field and an empty filler Label. Each new
	 * Label(...) with no text keeps the next label starting in column one, so removing one shifts
	 * every row that follows.
	 */
	private void tabItemTributacaoDiferenciada() {
		tbtmTributacaoDiferenciada = new TabItem(tabFolder, SWT.NONE);
		tbtmTributacaoDiferenciada.setImage(ResourceManager.getPluginImage("funcoes/view16.png"));
		tbtmTributacaoDiferenciada.setText("Tributação Diferenciada");
		
		Composite compositeTributacaoDiferenciada = new Composite(tabFolder, SWT.NONE);
		tbtmTributacaoDiferenciada.setControl(compositeTributacaoDiferenciada);
		formToolkit.paintBordersFor(compositeTributacaoDiferenciada);
		compositeTributacaoDiferenciada.setLayout(new GridLayout(3, false));
		
		Label lblExplicacaoTributacaoDif = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblExplicacaoTributacaoDif.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		GridData gdlblExplicacaoTributacaoDif = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdlblExplicacaoTributacaoDif.heightHint = 16;
		lblExplicacaoTributacaoDif.setLayoutData(gdlblExplicacaoTributacaoDif);
		formToolkit.adapt(lblExplicacaoTributacaoDif, true, true);
		lblExplicacaoTributacaoDif.setText("Na grande maioria dos casos, a quantidade e valor unitário dos produtos, tanto comercial quanto tributário, serão iguais!");
		
		Label lblExplicacaoTribDif2 = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblExplicacaoTribDif2.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		lblExplicacaoTribDif2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblExplicacaoTribDif2, true, true);
		lblExplicacaoTribDif2.setText("Eles só serão diferentes nos casos em que a legislação determine a tributação por uma unidade, e a venda seja feita por outra (exemplo: cigarros, tributados por vintena e vendidos por maço).");
		
		Label lblEanTributado = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblEanTributado.setText("Código de Barras Tributado (EAN)");
		formToolkit.adapt(lblEanTributado, true, true);
		
		txtEanTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		// Each tributary field forwards key releases to atalhosPadrao, so the dialog's standard
		// shortcuts also work in this tab.
		txtEanTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtEanTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtEanTrib.widthHint = 200;
		txtEanTrib.setLayoutData(gdtxtEanTrib);
		formToolkit.adapt(txtEanTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		
		Label lblValorDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblValorDeTributao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorDeTributao, true, true);
		lblValorDeTributao.setText("Valor (unit.) de tributação");
		
		txtValorTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		txtValorTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtValorTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorTrib.widthHint = 100;
		txtValorTrib.setLayoutData(gdtxtValorTrib);
		formToolkit.adapt(txtValorTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		
		Label lblQuantideParaTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblQuantideParaTributao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuantideParaTributao, true, true);
		lblQuantideParaTributao.setText("Quantidade para tributação");
		
		txtQtdeTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		txtQtdeTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtQtdeTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtQtdeTrib.widthHint = 100;
		txtQtdeTrib.setLayoutData(gdtxtQtdeTrib);
		formToolkit.adapt(txtQtdeTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		
		Label lblUndDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblUndDeTributao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUndDeTributao, true, true);
		lblUndDeTributao.setText("Unidade de tributação");
		
		txtUniTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		txtUniTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtUniTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtUniTrib.widthHint = 100;
		txtUniTrib.setLayoutData(gdtxtUniTrib);
		formToolkit.adapt(txtUniTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		
	}

}
