package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import java.util.Arrays;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class PreferenciasEditor extends VelvonorEditor {
    
    private PreferenciaService preferenciasService;
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    
    private Button btnAsterisco;
    private Button btnTabPreco;
    private Button btnXis;
    private Button btnRealizarMovimentacaoFinanceiraAposAcerto;
    private Button btnGerarMovimentacaoPagamentoEntregador;
    private Button btnValidarTaxaEntrega;
    private Spinner spinnerDiasDevolucaoCondicional;
    
    private Button btnTabPrecoProduto;
    private Text txtObservacoesDelivery;
    private ComboViewer cvQtdNumeroAposVirgulaQuantidade;
    private ComboViewer cvQtdNumeroAposVirgulaValorUnitario;
    private ComboViewer cvQtdNumeroAposVirgulaMoeda;
    private Text txtMoedaPadrao;
    
    private Button btnObrigatrioInformarO;
    private Button btnBloquearCampoCotacao;
    private Button btnFormatarCasasAposVirgulaQtEstoque;
    private Composite compositeTelaVendas_1;

    private void sectionDelivery(final Composite compositeTelaVendas) {
        Section sctnDelivery = formToolkit.createSection(compositeTelaVendas, Section.TITLE_BAR);
        sctnDelivery.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnDelivery);
        sctnDelivery.setText("Delivery");
        
        Composite compositeDelivery = formToolkit.createComposite(sctnDelivery, SWT.NONE);
        formToolkit.paintBordersFor(compositeDelivery);
        sctnDelivery.setClient(compositeDelivery);
        // A null layout means the children here are placed only by their setBounds pixel values.
        // Labels that grow longer or fonts that get larger are not resized and may be clipped.
        compositeDelivery.setLayout(null);
        
        btnRealizarMovimentacaoFinanceiraAposAcerto = new Button(compositeDelivery, SWT.CHECK);
        btnRealizarMovimentacaoFinanceiraAposAcerto.setBounds(5, 5, 361, 16);
        formToolkit.adapt(btnRealizarMovimentacaoFinanceiraAposAcerto, true, true);
        btnRealizarMovimentacaoFinanceiraAposAcerto.setText("Realizar movimentação financeira após acerto com o entregador");
        
        btnGerarMovimentacaoPagamentoEntregador = new Button(compositeDelivery, SWT.CHECK);
        btnGerarMovimentacaoPagamentoEntregador.setBounds(5, 26, 329, 16);
        formToolkit.adapt(btnGerarMovimentacaoPagamentoEntregador, true, true);
        btnGerarMovimentacaoPagamentoEntregador.setText("Pagamento da taxa do entregador na finalização do acerto");

        btnValidarTaxaEntrega = new Button(compositeDelivery, SWT.CHECK);
        btnValidarTaxaEntrega.setBounds(5, 47, 234, 16);
        formToolkit.adapt(btnValidarTaxaEntrega, true, true);
        btnValidarTaxaEntrega.setText("Validar se há cadastro de taxa de entrega");
        
        Label lblObservacoesDelivery = new Label(compositeDelivery, SWT.NONE);
        // The label sits at y 94, inside the text area's vertical range of 68 to 138, so it lines
        // up with the middle of the 70-pixel-high multi-line field.
        lblObservacoesDelivery.setBounds(4, 94, 128, 15);
        formToolkit.adapt(lblObservacoesDelivery, true, true);
        lblObservacoesDelivery.setText("Observações do delivery");

        txtObservacoesDelivery = new Text(compositeDelivery, SWT.BORDER | SWT.MULTI | 
                 SWT.V_SCROLL |  SWT.WRAP);
        txtObservacoesDelivery.setBounds(138, 68, 438, 70);
        // The text is limited to 255 characters as typed.
        txtObservacoesDelivery.setTextLimit(255);
        formToolkit.adapt(txtObservacoesDelivery, true, true);
    }
    /**
     * This method is empty. Its section is built inside sectionCondicional instead.
     */
    private void sectionTabelaDePreco(final Composite compositeTelaVendas) {
        
    }
    /**
     * This method is empty and adds no widgets.
     */
    private void sectionComissao(final Composite compositeTelaVendas) {
        
    }
    private void sectionCondicional(final Composite compositeTelaVendas) {
        // Every section built here, except Condicional and Tabela de preço, is parented to the
        // field compositeTelaVendas_1, not to the compositeTelaVendas argument. That field must be
        // assigned before this method runs, or the first createSection call gets a null parent.
        Section sctnMoedacotao = formToolkit.createSection(compositeTelaVendas_1, Section.TITLE_BAR);
        GridData gd_sctnMoedacotao = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        // A width hint of 618 makes this section ask for that width even though it also fills
        // horizontally.
        gd_sctnMoedacotao.widthHint = 618;
        sctnMoedacotao.setLayoutData(gd_sctnMoedacotao);
        formToolkit.paintBordersFor(sctnMoedacotao);
        sctnMoedacotao.setText("Moeda/Cotação");
        
        Composite compositeMoedaCotacao = formToolkit.createComposite(sctnMoedacotao, SWT.NONE);
        formToolkit.paintBordersFor(compositeMoedaCotacao);
        sctnMoedacotao.setClient(compositeMoedaCotacao);
        compositeMoedaCotacao.setLayout(new GridLayout(5, false));
        
        Label lblMoedaPadro = new Label(compositeMoedaCotacao, SWT.NONE);
        formToolkit.adapt(lblMoedaPadro, true, true);
        lblMoedaPadro.setText("Moeda padrão");
        
        txtMoedaPadrao = new Text(compositeMoedaCotacao, SWT.BORDER);
        txtMoedaPadrao.setEnabled(false);
        txtMoedaPadrao.setEditable(false);
        formToolkit.adapt(txtMoedaPadrao, true, true);
        
        Button btnSelecionarMoedaPadrao = new Button(compositeMoedaCotacao, SWT.NONE);
        btnSelecionarMoedaPadrao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A null result means the dialog closed without a choice. Returning here leaves
                // the current default currency as it was.
                final Moeda moeda = DialogHelper.openMoedaSelectionDialog();
                if (moeda == null)
                    return;
                // The currency is written straight into the preference object, and initDataBinding
                // then rebuilds the bindings so the read-only txtMoedaPadrao shows the new value.
                preferenciasService.getPreferencia().setMoedaPadrao(moeda);
                initDataBinding();
            }
        });
        formToolkit.adapt(btnSelecionarMoedaPadrao, true, true);
        btnSelecionarMoedaPadrao.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        
        Button btnRemoverMoedaPadrao = new Button(compositeMoedaCotacao, SWT.NONE);
        formToolkit.adapt(btnRemoverMoedaPadrao, true, true);
        btnRemoverMoedaPadrao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clearing sets the default currency to null. Any code that reads getMoedaPadrao
                // must allow for no default currency.
                preferenciasService.getPreferencia().setMoedaPadrao(null);
                initDataBinding();
            }
        });
        btnRemoverMoedaPadrao.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        
        new Label(compositeMoedaCotacao, SWT.NONE);
        
        btnObrigatrioInformarO = new Button(compositeMoedaCotacao, SWT.CHECK);
        // With a 5-column grid, the empty label placed before this checkbox plus its span of 4
        // fill one row. The checkbox therefore sits under the text field, aligned past the "Moeda
        // padrão" label.
        btnObrigatrioInformarO.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
        formToolkit.adapt(btnObrigatrioInformarO, true, true);
        btnObrigatrioInformarO.setText("Obrigatório informar o valor da cotação diária?");
        // The lock-quote option only makes sense while the daily quote is mandatory. Unchecking
        // the mandatory box clears the lock in the preference as well as on screen, so a hidden
        // true value is never kept.
        btnObrigatrioInformarO.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Checking the box only re-enables the lock option. Its previous selection is not
                // restored and the preference is not changed here.
                if (btnObrigatrioInformarO.getSelection()) {
                    btnBloquearCampoCotacao.setEnabled(true);
                } else {
                    preferenciasService.getPreferencia().setBloquearCampoCotacaoFormaPagamento(false);
                    btnBloquearCampoCotacao.setSelection(false);
                    btnBloquearCampoCotacao.setEnabled(false);
                }
            }
        });

        new Label(compositeMoedaCotacao, SWT.NONE);
        
        btnBloquearCampoCotacao = new Button(compositeMoedaCotacao, SWT.CHECK);
        // This spans all 5 columns. The empty label before it holds a cell on the previous row,
        // after the 4-span checkbox, so that row is complete.
        btnBloquearCampoCotacao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
        formToolkit.adapt(btnBloquearCampoCotacao, true, true);
        btnBloquearCampoCotacao.setText("Bloquear campo de cotação na inserção da forma de pagamento?");
        
        final Label lblQtdNumeroAposVirgulaMoeda = formToolkit.createLabel(compositeMoedaCotacao, "Quantidade de números após a vírgula no valor atual da moeda", SWT.NONE);
        lblQtdNumeroAposVirgulaMoeda.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
            
        cvQtdNumeroAposVirgulaMoeda = new ComboViewer(compositeMoedaCotacao, SWT.READ_ONLY);
        cvQtdNumeroAposVirgulaMoeda.setContentProvider(ArrayContentProvider.getInstance());
        // The choices offered are 2 to 5 decimal places for the currency value. The combo is
        // read-only, so only these values can be picked.
        cvQtdNumeroAposVirgulaMoeda.setInput(Arrays.asList(2, 3, 4, 5));
        final Combo comboQtdNumeroAposVirgulaMoeda = cvQtdNumeroAposVirgulaMoeda.getCombo();
        // This calls setLayout on a Combo rather than setLayoutData, so the combo's position comes
        // from the 5-column grid's defaults. After the lock checkbox spans all 5 columns, the
        // 4-column label above plus this combo fill the next row.
        comboQtdNumeroAposVirgulaMoeda.setLayout(new GridLayout(2, false));
        formToolkit.paintBordersFor(comboQtdNumeroAposVirgulaMoeda);
        
        Section sctnOperadorMultiplicacao = formToolkit.createSection(compositeTelaVendas_1, Section.TITLE_BAR);
        sctnOperadorMultiplicacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnOperadorMultiplicacao);
        sctnOperadorMultiplicacao.setText("Operador de multiplicação");
        
        Composite compositeOperador = formToolkit.createComposite(sctnOperadorMultiplicacao, SWT.NONE);
        formToolkit.paintBordersFor(compositeOperador);
        sctnOperadorMultiplicacao.setClient(compositeOperador);
        compositeOperador.setLayout(new GridLayout(4, false));

        Label lblTipoDeMultiplicao = formToolkit.createLabel(compositeOperador, "Será utilizado no lançamento de quantidade multiplicada pelo código do produto (Vendas, alteração de estoque)", SWT.NONE);
        lblTipoDeMultiplicao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));

        btnAsterisco = new Button(compositeOperador, SWT.CHECK);
        btnAsterisco.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/asterisk.png"));
        formToolkit.adapt(btnAsterisco, true, true);
        
        btnXis = new Button(compositeOperador, SWT.CHECK);
        btnXis.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/xis.png"));
        formToolkit.adapt(btnXis, true, true);
        
        // Two empty labels fill the remaining cells of the 4-column operator row after the two
        // operator checkboxes.
        new Label(compositeOperador, SWT.NONE);
        
        new Label(compositeOperador, SWT.NONE);

        Section sctnQuantidadeCasasDecimaisVenda = formToolkit.createSection(compositeTelaVendas_1, Section.TITLE_BAR);
        sctnQuantidadeCasasDecimaisVenda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnQuantidadeCasasDecimaisVenda);
        sctnQuantidadeCasasDecimaisVenda.setText("Quantidade casas decimais");
        
        Composite compositeCasasDecimaisVenda = formToolkit.createComposite(sctnQuantidadeCasasDecimaisVenda, SWT.NONE);
        formToolkit.paintBordersFor(compositeCasasDecimaisVenda);
        sctnQuantidadeCasasDecimaisVenda.setClient(compositeCasasDecimaisVenda);
        compositeCasasDecimaisVenda.setLayout(new GridLayout(2, false));
        
        formToolkit.createLabel(compositeCasasDecimaisVenda, "Quantidade de números após a vírgula na quantidade dos itens", SWT.NONE);
        
        cvQtdNumeroAposVirgulaQuantidade = new ComboViewer(compositeCasasDecimaisVenda, SWT.READ_ONLY);
        cvQtdNumeroAposVirgulaQuantidade.setContentProvider(ArrayContentProvider.getInstance());
        // Item quantity allows 1 to 4 decimal places, while the unit value below allows 2 to 10.
        // These ranges limit what the user can store.
        cvQtdNumeroAposVirgulaQuantidade.setInput(Arrays.asList(1, 2, 3, 4));
        final Combo comboQtdNumeroAposVirgulaItem = cvQtdNumeroAposVirgulaQuantidade.getCombo();
        comboQtdNumeroAposVirgulaItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.paintBordersFor(comboQtdNumeroAposVirgulaItem);
        
        formToolkit.createLabel(compositeCasasDecimaisVenda, "Quantidade de números após a vírgula no valor unitário dos itens", SWT.NONE);
        
        cvQtdNumeroAposVirgulaValorUnitario = new ComboViewer(compositeCasasDecimaisVenda, SWT.READ_ONLY);
        cvQtdNumeroAposVirgulaValorUnitario.setContentProvider(ArrayContentProvider.getInstance());
        cvQtdNumeroAposVirgulaValorUnitario.setInput(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10));
        final Combo comboQtdNumeroAposVirgulaValorUnitItem = cvQtdNumeroAposVirgulaValorUnitario.getCombo();
        comboQtdNumeroAposVirgulaValorUnitItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.paintBordersFor(comboQtdNumeroAposVirgulaValorUnitItem);
        
        // This sets the initial enabled state from the stored preference, so that it agrees with
        // the listener above when the editor opens. The same check is repeated below with the same
        // effect.
        if (preferenciasService.getPreferencia().isObrigatorioInformarValorCotacaoDia())
            btnBloquearCampoCotacao.setEnabled(true);
        else
            btnBloquearCampoCotacao.setEnabled(false);

        btnFormatarCasasAposVirgulaQtEstoque = new Button(compositeCasasDecimaisVenda, SWT.CHECK);
        btnFormatarCasasAposVirgulaQtEstoque.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        // The text uses non-breaking spaces between the last words, so those words stay together
        // on one line when rendered.
        btnFormatarCasasAposVirgulaQtEstoque.setText("Remover zeros insignificantes na quantidade em estoque\u00a0de\u00a0produtos");
        formToolkit.adapt(btnFormatarCasasAposVirgulaQtEstoque, true, true);
        
        // Condicional and Tabela de preço go into the compositeTelaVendas argument, unlike the
        // sections above, so they land in a different container from the currency, operator and
        // decimal sections.
        Section sctnConsignao = formToolkit.createSection(compositeTelaVendas, Section.TITLE_BAR);
        sctnConsignao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnConsignao);
        sctnConsignao.setText("Condicional");
        
        Composite compositeCondicional = new Composite(sctnConsignao, SWT.NONE);
        formToolkit.adapt(compositeCondicional);
        formToolkit.paintBordersFor(compositeCondicional);
        sctnConsignao.setClient(compositeCondicional);
        compositeCondicional.setLayout(new GridLayout(2, false));
        
        Label lblQuantidadeDeDias = new Label(compositeCondicional, SWT.NONE);
        formToolkit.adapt(lblQuantidadeDeDias, true, true);
        lblQuantidadeDeDias.setText("Quantidade de dias para devolução");
        
        spinnerDiasDevolucaoCondicional = new Spinner(compositeCondicional, SWT.BORDER);
        formToolkit.adapt(spinnerDiasDevolucaoCondicional);
        formToolkit.paintBordersFor(spinnerDiasDevolucaoCondicional);
        
        if (preferenciasService.getPreferencia().isObrigatorioInformarValorCotacaoDia())
            btnBloquearCampoCotacao.setEnabled(true);
        else
            btnBloquearCampoCotacao.setEnabled(false);

        Section sctnUtilizarTabPreco = formToolkit.createSection(compositeTelaVendas, Section.TITLE_BAR);
        sctnUtilizarTabPreco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnUtilizarTabPreco);
        sctnUtilizarTabPreco.setText("Tabela de preço");
        
        Composite compositeTabPreco = new Composite(sctnUtilizarTabPreco, SWT.NONE);
        formToolkit.adapt(compositeTabPreco);
        formToolkit.paintBordersFor(compositeTabPreco);
        sctnUtilizarTabPreco.setClient(compositeTabPreco);
        compositeTabPreco.setLayout(new GridLayout(2, false));
        
        btnTabPreco = new Button(compositeTabPreco, SWT.CHECK);
        btnTabPreco.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        formToolkit.adapt(btnTabPreco, true, true);
        btnTabPreco.setText("Utilizar tabelas de preço por cliente/fornecedor");
        // The two price-table modes are mutually exclusive. Checking one unchecks the other in
        // both the widget and the preference, while unchecking one leaves the other untouched, so
        // both may be off.
        btnTabPreco.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                preferenciasService.getPreferencia().setUtilizarTabelaPreco(btnTabPreco.getSelection());
                if (btnTabPreco.getSelection()) {
                    btnTabPrecoProduto.setSelection(false);
                    preferenciasService.getPreferencia().setUtilizarTabelaPrecoProduto(false);
                }
            }
        });
        // This listener mirrors the one on btnTabPreco. Both must keep clearing each other's flag,
        // or the preference could end up with both modes on.
        btnTabPrecoProduto = new Button(compositeTabPreco, SWT.CHECK);
        btnTabPrecoProduto.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        formToolkit.adapt(btnTabPrecoProduto, true, true);
        btnTabPrecoProduto.setText("Utilizar tabelas de preço por  produtos");
        btnTabPrecoProduto.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                preferenciasService.getPreferencia().setUtilizarTabelaPrecoProduto(btnTabPrecoProduto.getSelection());
                if (btnTabPrecoProduto.getSelection()) {
                    btnTabPreco.setSelection(false);
                    preferenciasService.getPreferencia().setUtilizarTabelaPreco(false);
                }
            }
        });
    }
}
