package br.com.velvonor.ecf.telas.dialogs;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Dialog for adding or editing one budget item in detail, with tabs for interstate ICMS sharing
 * and for differentiated taxation units.
 */
public class AdicionarEditarItemOrcamentoDetalhadoDialog extends VelvonorDialog {
  
  // Fábrica de widgets
  protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
  
  // Item trabalhado:
  private ItemOrcamento itemOrcamento;
  
  private Button btnEmbutirImpostoBc;
  // Casas decimais 
  private Integer quantidadeCasas;
  
  private TabFolder tabFolder;
  
  private TabItem tbtmTributaoDiferenciada;

  //2 -  Operações interestaduais:
  private Text txtAliquotaInterestadual;
  private Text txtAliquotaInternaUfDest;
  private Text txtAliquotaPartilhaDestino;
  private Text txtBcIcmsUfDestino;
  private Text txtIcmsUfDest;
  private Text txtIcmsUfRemet;
  private Text txtPercFcp;
  private Text txtValorIcmsFcpDest;
  
  //2.1 - Tributação diferenciada:
  // Código de barras (EAN) tributado
  private Text txtEanTrib;
  
  // Valor unitário de tributação
  private Text txtValorUnitarioTributario;

  // Quantidade para tributação
  private Text txtQtdeTrib;
  
  private Text txtUniTrib;
  
  /**
   * tabItemOperacaoInterestadual.<br>
   * Item de tab que define as alíquotas e cálculos a serem utilizados em operações interestaduais.
   */
  private void tabItemOperacaoInterestadual() {
    // The tab is added to tabFolder, which must already exist when this method runs.
    TabItem tbtmOperacaoInterestadual = new TabItem(tabFolder, SWT.NONE);
    tbtmOperacaoInterestadual.setImage(ResourceManager.getPluginImage("funcoes/up-gnome16.png"));
    tbtmOperacaoInterestadual.setText("Operação Interestadual");
    
    Composite compositeOperacaoInterestadual = new Composite(tabFolder, SWT.NONE);
    tbtmOperacaoInterestadual.setControl(compositeOperacaoInterestadual);
    formToolkit.paintBordersFor(compositeOperacaoInterestadual);
    // Two columns so the rate and value sections sit side by side.
    compositeOperacaoInterestadual.setLayout(new GridLayout(2, false));
    
    Section sctnAliquotasOperacoesInters = formToolkit.createSection(compositeOperacaoInterestadual, Section.TITLE_BAR);
    sctnAliquotasOperacoesInters.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    formToolkit.paintBordersFor(sctnAliquotasOperacoesInters);
    sctnAliquotasOperacoesInters.setText("Alíquotas");
    sctnAliquotasOperacoesInters.setExpanded(true);
    
    Composite compositeAliquotasOperacInters = formToolkit.createComposite(sctnAliquotasOperacoesInters, SWT.NONE);
    formToolkit.paintBordersFor(compositeAliquotasOperacInters);
    sctnAliquotasOperacoesInters.setClient(compositeAliquotasOperacInters);
    // Label and field pairs, one per row.
    compositeAliquotasOperacInters.setLayout(new GridLayout(2, false));
    
    Label lblPercentualFcp = new Label(compositeAliquotasOperacInters, SWT.NONE);
    lblPercentualFcp.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblPercentualFcp, true, true);
    lblPercentualFcp.setText("Percentual FCP");
    
    txtPercFcp = new Text(compositeAliquotasOperacInters, SWT.BORDER);
    GridData gdTxtPercFcp = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    gdTxtPercFcp.widthHint = 80;
    txtPercFcp.setLayoutData(gdTxtPercFcp);
    txtPercFcp.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e) {

        // Focus can be lost before an item is bound to the dialog; without this guard the null
        // item would be dereferenced below.
        if (itemOrcamento == null) { return; }
        
        // Campo fica com zero por padrão, quando não preenchido
        if (itemOrcamento.getPercFCPUfDest() == null) {
          // An empty FCP percentage is stored as zero before recalculating, so the calculation
          // always sees a number for this field.
          itemOrcamento.setPercFCPUfDest(BigDecimal.ZERO);
        }

        // Runs after the default is applied, so the recalculation uses the zero rather than a null
        // percentage.
        calcularICMSInterestadual();

      }
    });
    txtPercFcp.setToolTipText("Percentual adicional inserido na alíquota interna da UF de destino, relativo ao Fundo de Combate à Pobreza (FCP) naquela UF.");
    formToolkit.adapt(txtPercFcp, true, true);
    
    Label lblAlquotaUfDestino = new Label(compositeAliquotasOperacInters, SWT.NONE);
    lblAlquotaUfDestino.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblAlquotaUfDestino, true, true);
    lblAlquotaUfDestino.setText("Alíquota UF destino");
    
    txtAliquotaInternaUfDest = new Text(compositeAliquotasOperacInters, SWT.BORDER);
    GridData gdTxtAliquotaInternaUfDest = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    gdTxtAliquotaInternaUfDest.widthHint = 80;
    txtAliquotaInternaUfDest.setLayoutData(gdTxtAliquotaInternaUfDest);
    txtAliquotaInternaUfDest.setToolTipText("Alíquota adotada nas operações internas na UF de destino para o produto.");
    txtAliquotaInternaUfDest.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e) {

        // A alíquota interna da UF de destino é obrigatória:
        if (itemOrcamento == null) { return; }
              
        // Null and zero are both treated as missing, so a typed 0 is rejected the same way as a
        // blank field; compareTo is used so 0, 0.0 and 0.00 all match regardless of scale.
        if (itemOrcamento.getAliquotaInternaUfDest() == null || itemOrcamento.getAliquotaInternaUfDest().compareTo(BigDecimal.ZERO) == 0) {
          
          NotifierHelper.notifyErro("Ocorreu um erro", "A alíquota interna da UF de destino deve ser preenchida");
          // The rejected value is replaced by a fixed 17.00 default instead of being left empty,
          // and focus is pulled back so the user sees the field again; the interstate calculation
          // is skipped on this pass.
          itemOrcamento.setAliquotaInternaUfDest(new BigDecimal("17.00"));
          txtAliquotaInternaUfDest.setFocus();
          
          return;
        }

        // Reached only when the destination rate is present and non-zero.
        calcularICMSInterestadual();

      }
    });
    formToolkit.adapt(txtAliquotaInternaUfDest, true, true);
    
    Label lblAlquotaInterestadual = new Label(compositeAliquotasOperacInters, SWT.NONE);
    lblAlquotaInterestadual.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblAlquotaInterestadual, true, true);
    lblAlquotaInterestadual.setText("Alíquota interestadual");
    
    txtAliquotaInterestadual = new Text(compositeAliquotasOperacInters, SWT.BORDER);
    // Disabled, so the user cannot focus or edit it; its focus listener would then fire only if
    // the field is enabled elsewhere.
    txtAliquotaInterestadual.setEnabled(false);
    txtAliquotaInterestadual.setToolTipText("Alíquota interestadual das UF envolvidas");
    txtAliquotaInterestadual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    // Unlike the two fields above, this listener has no null check on the item before
    // recalculating.
    txtAliquotaInterestadual.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e) {
       
        calcularICMSInterestadual();

      }
    });
    formToolkit.adapt(txtAliquotaInterestadual, true, true);
    
    Label lblAlquotaPartilha = new Label(compositeAliquotasOperacInters, SWT.NONE);
    lblAlquotaPartilha.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblAlquotaPartilha, true, true);
    lblAlquotaPartilha.setText("Partilha para destino");
    
    txtAliquotaPartilhaDestino = new Text(compositeAliquotasOperacInters, SWT.BORDER);
    // Read-only: the destination share is shown, not typed, and has no focus listener.
    txtAliquotaPartilhaDestino.setEnabled(false);
    txtAliquotaPartilhaDestino.setToolTipText("Percentual de ICMS Interestadual para UF de destino.");
    txtAliquotaPartilhaDestino.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    formToolkit.adapt(txtAliquotaPartilhaDestino, true, true);
    
    Section sctnValoresOperacoesInters = formToolkit.createSection(compositeOperacaoInterestadual, Section.TITLE_BAR);
    sctnValoresOperacoesInters.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    formToolkit.paintBordersFor(sctnValoresOperacoesInters);
    sctnValoresOperacoesInters.setText("Valores");
    sctnValoresOperacoesInters.setExpanded(true);
    
    Composite compositeValoresOperacInters = formToolkit.createComposite(sctnValoresOperacoesInters, SWT.NONE);
    formToolkit.paintBordersFor(compositeValoresOperacInters);
    sctnValoresOperacoesInters.setClient(compositeValoresOperacInters);
    // Three columns so the first row can hold label, base field and the embed checkbox; the other
    // rows pad the third cell with an empty label.
    compositeValoresOperacInters.setLayout(new GridLayout(3, false));
    
    Label lblValorBcIcms = new Label(compositeValoresOperacInters, SWT.NONE);
    lblValorBcIcms.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblValorBcIcms, true, true);
    lblValorBcIcms.setText("Valor BC ICMS UF destino");
    
    txtBcIcmsUfDestino = new Text(compositeValoresOperacInters, SWT.BORDER);
    txtBcIcmsUfDestino.setToolTipText("Valor da Base de Cálculo do ICMS na UF de destino");
    txtBcIcmsUfDestino.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    // Editing the destination base triggers a full recalculation with no null check on the item.
    txtBcIcmsUfDestino.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent e) {
        
        calcularICMSInterestadual();

      }
    });
    formToolkit.adapt(txtBcIcmsUfDestino, true, true);
    
    btnEmbutirImpostoBc = new Button(compositeValoresOperacInters, SWT.CHECK);
    formToolkit.adapt(btnEmbutirImpostoBc, true, true);
    btnEmbutirImpostoBc.setText("Embutir Imposto na BC");
    // Starts disabled; it only reacts once enabled, and then passes its own checked state to the
    // base calculation.
    btnEmbutirImpostoBc.setEnabled(false);
    btnEmbutirImpostoBc.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        
        // The event source is this checkbox, so the cast always succeeds; true embeds the tax into
        // the destination base, false leaves it out.
        calcularBcUfDestino(Button.class.cast(e.getSource()).getSelection());
      }
    });
    
    Label lblValorIcmsFCP = new Label(compositeValoresOperacInters, SWT.NONE);
    lblValorIcmsFCP.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblValorIcmsFCP, true, true);
    lblValorIcmsFCP.setText("Valor ICMS do FCP");
    
    txtValorIcmsFcpDest = new Text(compositeValoresOperacInters, SWT.BORDER);
    txtValorIcmsFcpDest.setToolTipText("Valor do ICMS relativo ao Fundo de Combate à Pobreza (FCP) da UF de destino");
    txtValorIcmsFcpDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    txtValorIcmsFcpDest.setEnabled(false);
    formToolkit.adapt(txtValorIcmsFcpDest, true, true);
    // Empty filler label keeping the three-column grid aligned: label, field, spare cell. Removing
    // it shifts every following row by one cell.
    new Label(compositeValoresOperacInters, SWT.NONE);
    
    Label lblValorIcmsUf = new Label(compositeValoresOperacInters, SWT.NONE);
    lblValorIcmsUf.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblValorIcmsUf, true, true);
    lblValorIcmsUf.setText("Valor ICMS UF destino");
    
    txtIcmsUfDest = new Text(compositeValoresOperacInters, SWT.BORDER);
    txtIcmsUfDest.setToolTipText("Valor do ICMS Interestadual para a UF de destino, já considerando o valor do ICMS relativo ao FCP");
    txtIcmsUfDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    txtIcmsUfDest.setEnabled(false);
    formToolkit.adapt(txtIcmsUfDest, true, true);
    // Filler for the third column of the same row, as above.
    new Label(compositeValoresOperacInters, SWT.NONE);
    
    Label lblValorIcmsUfRemetente = new Label(compositeValoresOperacInters, SWT.NONE);
    lblValorIcmsUfRemetente.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblValorIcmsUfRemetente, true, true);
    lblValorIcmsUfRemetente.setText("Valor ICMS UF remetente");
    
    txtIcmsUfRemet = new Text(compositeValoresOperacInters, SWT.BORDER);
    txtIcmsUfRemet.setToolTipText("Valor do ICMS Interestadual para a UF do remetente.");
    txtIcmsUfRemet.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    txtIcmsUfRemet.setEnabled(false);
    formToolkit.adapt(txtIcmsUfRemet, true, true);
    // Filler for the third column of the last row.
    new Label(compositeValoresOperacInters, SWT.NONE);

  }

  /**
   * tabItemTributacaoDiferenciada.<br>
   * Item da tab principal de edição de item, específico para a tributação diferenciada.
   */
  private void tabItemTributacaoDiferenciada() {
    
    // Kept as a field, unlike the interstate tab item, so it can be reached after construction.
    tbtmTributaoDiferenciada = new TabItem(tabFolder, SWT.NONE);
    tbtmTributaoDiferenciada.setText("Trib. diferenciada");
    tbtmTributaoDiferenciada.setImage(ResourceManager.getPluginImage("funcoes/view16.png"));
    
    Composite compositeTributacaoDiferenciada = new Composite(tabFolder, SWT.NONE);
    tbtmTributaoDiferenciada.setControl(compositeTributacaoDiferenciada);
    formToolkit.paintBordersFor(compositeTributacaoDiferenciada);
    // Three columns match the explanation labels below, which each span all three.
    compositeTributacaoDiferenciada.setLayout(new GridLayout(3, false));
    
    Label lblExplicacaoTributacaoDif = new Label(compositeTributacaoDiferenciada, SWT.NONE);
    lblExplicacaoTributacaoDif.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
    // Spans all three columns so the explanatory text is not squeezed into the first cell.
    GridData gdlblExplicacaoTributacaoDif = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
    gdlblExplicacaoTributacaoDif.heightHint = 16;
    lblExplicacaoTributacaoDif.setLayoutData(gdlblExplicacaoTributacaoDif);
    formToolkit.adapt(lblExplicacaoTributacaoDif, true, true);
    lblExplicacaoTributacaoDif.setText("Na grande maioria dos casos, a quantidade e valor unitário dos produtos, tanto comercial quanto tributário, serão iguais!");
    
    Label lblExplicacaoTribDif2 = new Label(compositeTributacaoDiferenciada, SWT.NONE);
    lblExplicacaoTribDif2.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
    lblExplicacaoTribDif2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
    formToolkit.adapt(lblExplicacaoTribDif2, true, true);
    lblExplicacaoTribDif2.setText("Eles só serão diferentes nos casos em que a legislação determine a tributação "
        + "por uma unidade, e a venda seja feita por outra (exemplo: cigarros, tributados por vintena e vendidos por maço).");
    
    Label lblEanTributado = new Label(compositeTributacaoDiferenciada, SWT.NONE);
    lblEanTributado.setText("Código de Barras Tributado (EAN)");
    formToolkit.adapt(lblEanTributado, true, true);
      
    txtEanTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
    // O EAN fica em um tamanho fixo
    GridData gdtxtEanTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    // Fixed width, not FILL, so the barcode field keeps one size when the dialog is resized.
    gdtxtEanTrib.widthHint = 200;
    txtEanTrib.setLayoutData(gdtxtEanTrib);
    formToolkit.adapt(txtEanTrib, true, true);
    // Filler for the third column; every row in this tab is label, field, empty cell.
    new Label(compositeTributacaoDiferenciada, SWT.NONE);
    
    Label lblValorDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
    lblValorDeTributao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblValorDeTributao, true, true);
    lblValorDeTributao.setText("Valor (unit.) de tributação");
      
    // Built with the dialog's decimal-place count, so quantidadeCasas must be set before this tab
    // is created or the field gets whatever value the field holds at that moment.
    txtValorUnitarioTributario = new MoneyTextField(compositeTributacaoDiferenciada, quantidadeCasas);
    GridData gdtxtValorTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gdtxtValorTrib.widthHint = 100;
    txtValorUnitarioTributario.setLayoutData(gdtxtValorTrib);
    formToolkit.adapt(txtValorUnitarioTributario, true, true);
    new Label(compositeTributacaoDiferenciada, SWT.NONE);
    
    Label lblQuantideParaTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
    lblQuantideParaTributao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblQuantideParaTributao, true, true);
    lblQuantideParaTributao.setText("Quantidade para tributação");
      
    txtQtdeTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
    GridData gdtxtQtdeTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gdtxtQtdeTrib.widthHint = 100;
    txtQtdeTrib.setLayoutData(gdtxtQtdeTrib);
    formToolkit.adapt(txtQtdeTrib, true, true);
    new Label(compositeTributacaoDiferenciada, SWT.NONE);
    
    Label lblUndDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
    lblUndDeTributao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblUndDeTributao, true, true);
    lblUndDeTributao.setText("Unidade de tributação");
      
    txtUniTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
    GridData gdtxtUniTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gdtxtUniTrib.widthHint = 100;
    txtUniTrib.setLayoutData(gdtxtUniTrib);
    formToolkit.adapt(txtUniTrib, true, true);
    new Label(compositeTributacaoDiferenciada, SWT.NONE);

  }
  
}
