package br.com.velvonor.ecf.telas.dialogs;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import org.eclipse.jface.viewers.TableViewer;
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
 * Dialog for adding or editing an invoice item. Its tabs are created against tabFolder, which must
 * already exist when the tab-building methods run.
 */
public class AdicionarEditarItemNotaDialog extends VelvonorDialog{
	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ItemNotaFiscal itemNotaFiscal;
	private Button btnEmbutirImpostoBc;
	private Integer quantidadeCasas;
	private TabFolder tabFolder;
	private TabItem tbtmTributaoDiferenciada;
	private TableViewer tvDeclaracoes;
	private Text txtAliquotaInterestadual;
	private Text txtAliquotaInternaUfDest;
	private Text txtAliquotaPartilhaDestino;
	private Text txtBcIcmsUfDestino;
	private Text txtIcmsUfDest;
	private Text txtIcmsUfRemet;
	private Text txtPercFcp;
	private Text txtValorIcmsFcpDest;
	private Text txtEanTrib;
	private Text txtValorUnitarioTributario;
	private Text txtQtdeTrib;
	private Text txtUniTrib;
	
	
	/**
	 * Builds the interstate-operation tab. The rates section shows the FCP percentage, the
	 * destination internal rate, the interstate rate and the destination share. The values section
	 * shows the destination base and the resulting FCP, destination and sender ICMS amounts.
	 * Editable inputs recalculate when they lose focus.
	 */
	private void tabItemOperacaoInterestadual() {
		TabItem tbtmOperacaoInterestadual = new TabItem(tabFolder, SWT.NONE);
		tbtmOperacaoInterestadual.setImage(ResourceManager.getPluginImage("funcoes/up-gnome16.png"));
		tbtmOperacaoInterestadual.setText("Operação Interestadual");
		
		Composite compositeOperacaoInterestadual = new Composite(tabFolder, SWT.NONE);
		tbtmOperacaoInterestadual.setControl(compositeOperacaoInterestadual);
		formToolkit.paintBordersFor(compositeOperacaoInterestadual);
		compositeOperacaoInterestadual.setLayout(new GridLayout(2, false));
		
		Section sctnAliquotasOperacoesInters = formToolkit.createSection(compositeOperacaoInterestadual, Section.TITLE_BAR);
		sctnAliquotasOperacoesInters.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnAliquotasOperacoesInters);
		sctnAliquotasOperacoesInters.setText("Alíquotas");
		sctnAliquotasOperacoesInters.setExpanded(true);
		
		Composite compositeAliquotasOperacInters = formToolkit.createComposite(sctnAliquotasOperacoesInters, SWT.NONE);
		formToolkit.paintBordersFor(compositeAliquotasOperacInters);
		sctnAliquotasOperacoesInters.setClient(compositeAliquotasOperacInters);
		compositeAliquotasOperacInters.setLayout(new GridLayout(2, false));
		
			Label lblPercentualFcp = new Label(compositeAliquotasOperacInters, SWT.NONE);
			lblPercentualFcp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblPercentualFcp, true, true);
			lblPercentualFcp.setText("Percentual FCP");
			
			txtPercFcp = new Text(compositeAliquotasOperacInters, SWT.BORDER);
			GridData gdTxtPercFcp = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			gdTxtPercFcp.widthHint = 80;
			txtPercFcp.setLayoutData(gdTxtPercFcp);
			txtPercFcp.addFocusListener(new FocusAdapter() {
				
				@Override
				public void focusLost(FocusEvent e) {
					// Focus events can fire before an item is bound to the dialog, so nothing is
					// computed until one is.
					if(itemNotaFiscal == null) return;
					// A missing FCP percentage becomes zero before the calculation, so the FCP
					// share simply comes out as nothing. A null model item means nothing has been
					// bound yet, so the handler does nothing.
					if(itemNotaFiscal.getPercFCPUfDest() == null) itemNotaFiscal.setPercFCPUfDest(BigDecimal.ZERO);
					calcularICMSInterestadual();
					
				}
			});
			txtPercFcp.setToolTipText("Percentual adicional inserido na alíquota interna da UF de destino, relativo ao Fundo de Combate à Pobreza (FCP) naquela UF.");
			
			formToolkit.adapt(txtPercFcp, true, true);
			
			Label lblAlquotaUfDestino = new Label(compositeAliquotasOperacInters, SWT.NONE);
			lblAlquotaUfDestino.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblAlquotaUfDestino, true, true);
			lblAlquotaUfDestino.setText("Alíquota UF destino");
			
			txtAliquotaInternaUfDest = new Text(compositeAliquotasOperacInters, SWT.BORDER);
			GridData gdTxtAliquotaInternaUfDest = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			gdTxtAliquotaInternaUfDest.widthHint = 80; 
			txtAliquotaInternaUfDest.setLayoutData(gdTxtAliquotaInternaUfDest);
			txtAliquotaInternaUfDest.setToolTipText("Alíquota adotada nas operações internas na UF de destino para o produto.");
			txtAliquotaInternaUfDest.addFocusListener(new FocusAdapter() {
				
				@Override
				public void focusLost(FocusEvent e) {
					if(itemNotaFiscal == null) return;
					// A zero destination rate is treated the same as a missing one. Both mean no
					// internal rate was entered, and the interstate split cannot be computed
					// without one.
					if((itemNotaFiscal.getAliquotaInternaUfDest() == null) || (itemNotaFiscal.getAliquotaInternaUfDest().compareTo(BigDecimal.ZERO) == 0)) {
						NotifierHelper.notifyErro("Ocorreu um erro", "A alíquota interna da UF de destino deve ser preenchida");
						// The model gets a default of 17.00 here, but the text field is not
						// rewritten. Focus goes back to the field and the interstate calculation
						// is skipped, so the shares are never worked out from a zero or missing
						// destination rate.
						itemNotaFiscal.setAliquotaInternaUfDest(new BigDecimal("17.00"));
						txtAliquotaInternaUfDest.setFocus();
						return;
					}
					calcularICMSInterestadual();
				}
			});
			formToolkit.adapt(txtAliquotaInternaUfDest, true, true);
			
			Label lblAlquotaInterestadual = new Label(compositeAliquotasOperacInters, SWT.NONE);
			lblAlquotaInterestadual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblAlquotaInterestadual, true, true);
			lblAlquotaInterestadual.setText("Alíquota interestadual");
			
			txtAliquotaInterestadual = new Text(compositeAliquotasOperacInters, SWT.BORDER);
			// Read-only: the interstate rate is determined by the two states involved, not entered
			// by hand.
			txtAliquotaInterestadual.setEnabled(false);
			txtAliquotaInterestadual.setToolTipText("Alíquota interestadual das UF envolvidas");
			txtAliquotaInterestadual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			txtAliquotaInterestadual.addFocusListener(new FocusAdapter() {
				
				@Override
				public void focusLost(FocusEvent e) {
					// This field is disabled from creation. The listener only has an effect if the
					// field is enabled elsewhere.
					calcularICMSInterestadual();
				}
			});
			formToolkit.adapt(txtAliquotaInterestadual, true, true);
			
			Label lblAlquotaPartilha = new Label(compositeAliquotasOperacInters, SWT.NONE);
			lblAlquotaPartilha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblAlquotaPartilha, true, true);
			lblAlquotaPartilha.setText("Partilha para destino");
			
			txtAliquotaPartilhaDestino = new Text(compositeAliquotasOperacInters, SWT.BORDER);
			// Read-only: the destination share percentage is shown to the user but not edited.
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
		compositeValoresOperacInters.setLayout(new GridLayout(3, false));
		
			Label lblValorBcIcms = new Label(compositeValoresOperacInters, SWT.NONE);
			lblValorBcIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblValorBcIcms, true, true);
			lblValorBcIcms.setText("Valor BC ICMS UF destino");
			
			txtBcIcmsUfDestino = new Text(compositeValoresOperacInters, SWT.BORDER);
			txtBcIcmsUfDestino.setToolTipText("Valor da Base de Cálculo do ICMS na UF de destino");
			txtBcIcmsUfDestino.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			txtBcIcmsUfDestino.addFocusListener(new FocusAdapter() {
				
				@Override
				public void focusLost(FocusEvent e) {
					// The destination base can be edited directly, and every edit recomputes the
					// destination and sender shares from the new base.
					calcularICMSInterestadual();
				}
			});
			formToolkit.adapt(txtBcIcmsUfDestino, true, true);
			
			
			btnEmbutirImpostoBc = new Button(compositeValoresOperacInters, SWT.CHECK);
			formToolkit.adapt(btnEmbutirImpostoBc, true, true);
			btnEmbutirImpostoBc.setText("Embutir Imposto na BC");
			// Starts disabled and is not enabled anywhere in this tab's setup, so its enabled
			// state has to be set elsewhere.
			btnEmbutirImpostoBc.setEnabled(false);
			btnEmbutirImpostoBc.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Passes the checkbox's new state to the base calculation. When checked, the
					// tax is embedded in the destination base; when unchecked, it is not. The
					// source is cast because this listener is attached only to
					// btnEmbutirImpostoBc.
					calcularBcUfDestino(Button.class.cast(e.getSource()).getSelection());
				}
			});
			
			
			Label lblValorIcmsFCP = new Label(compositeValoresOperacInters, SWT.NONE);
			lblValorIcmsFCP.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblValorIcmsFCP, true, true);
			lblValorIcmsFCP.setText("Valor ICMS do FCP");
			
			txtValorIcmsFcpDest = new Text(compositeValoresOperacInters, SWT.BORDER);
			txtValorIcmsFcpDest.setToolTipText("Valor do ICMS relativo ao Fundo de Combate à Pobreza (FCP) da UF de destino");
			txtValorIcmsFcpDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			// Derived value shown read-only. It is filled in by the interstate calculation, not
			// typed by the user.
			txtValorIcmsFcpDest.setEnabled(false);
			formToolkit.adapt(txtValorIcmsFcpDest, true, true);
			// Empty filler label. The values grid has three columns, and only the base row uses
			// the third one, for the checkbox. Rows without a third control need this placeholder
			// or the following cells shift left.
			new Label(compositeValoresOperacInters, SWT.NONE);
			
			
			Label lblValorIcmsUf = new Label(compositeValoresOperacInters, SWT.NONE);
			lblValorIcmsUf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblValorIcmsUf, true, true);
			lblValorIcmsUf.setText("Valor ICMS UF destino");
			
			txtIcmsUfDest = new Text(compositeValoresOperacInters, SWT.BORDER);
			txtIcmsUfDest.setToolTipText("Valor do ICMS Interestadual para a UF de destino, já considerando o valor do ICMS relativo ao FCP");
			txtIcmsUfDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			// Read-only result. According to its tooltip, it already includes the FCP amount.
			txtIcmsUfDest.setEnabled(false);
			formToolkit.adapt(txtIcmsUfDest, true, true);
			// Filler for the third column of the three-column grid, keeping the next row aligned.
			new Label(compositeValoresOperacInters, SWT.NONE);
			
			
			Label lblValorIcmsUfRemetente = new Label(compositeValoresOperacInters, SWT.NONE);
			lblValorIcmsUfRemetente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblValorIcmsUfRemetente, true, true);
			lblValorIcmsUfRemetente.setText("Valor ICMS UF remetente");
			
			txtIcmsUfRemet = new Text(compositeValoresOperacInters, SWT.BORDER);
			txtIcmsUfRemet.setToolTipText("Valor do ICMS Interestadual para a UF do remetente.");
			txtIcmsUfRemet.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			txtIcmsUfRemet.setEnabled(false);
			formToolkit.adapt(txtIcmsUfRemet, true, true);
			// Filler that completes the last row of the three-column grid.
			new Label(compositeValoresOperacInters, SWT.NONE);
	}
	
	/**
	 * Builds the tab for taxation that differs from the commercial figures: the taxable EAN, the
	 * taxable unit value, the quantity and the unit. The tab's labels say these normally match the
	 * commercial values and differ only when the tax unit differs from the selling unit.
	 */
	private void tabItemTributacaoDiferenciada() {
		tbtmTributaoDiferenciada = new TabItem(tabFolder, SWT.NONE);
		tbtmTributaoDiferenciada.setText("Trib. diferenciada");
		tbtmTributaoDiferenciada.setImage(ResourceManager.getPluginImage("funcoes/view16.png"));
		
		Composite compositeTributacaoDiferenciada = new Composite(tabFolder, SWT.NONE);
		tbtmTributaoDiferenciada.setControl(compositeTributacaoDiferenciada);
		formToolkit.paintBordersFor(compositeTributacaoDiferenciada);
		compositeTributacaoDiferenciada.setLayout(new GridLayout(3, false));
		
			Label lblExplicacaoTributacaoDif = new Label(compositeTributacaoDiferenciada, SWT.NONE);
			lblExplicacaoTributacaoDif.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
			// Spans all three columns so the explanation sits on its own full-width row above the
			// fields.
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
			GridData gdtxtEanTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gdtxtEanTrib.widthHint = 200;
			txtEanTrib.setLayoutData(gdtxtEanTrib);
			formToolkit.adapt(txtEanTrib, true, true);
			// Empty label filling the third grid column so that each field row stays aligned.
			new Label(compositeTributacaoDiferenciada, SWT.NONE);
			
			
			Label lblValorDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
			lblValorDeTributao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblValorDeTributao, true, true);
			lblValorDeTributao.setText("Valor (unit.) de tributação");
			
			// Uses the dialog's configured number of decimal places, so quantidadeCasas must be
			// set before this tab is built.
			txtValorUnitarioTributario = new MoneyTextField(compositeTributacaoDiferenciada, quantidadeCasas);
			GridData gdtxtValorTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gdtxtValorTrib.widthHint = 100;
			txtValorUnitarioTributario.setLayoutData(gdtxtValorTrib);
			formToolkit.adapt(txtValorUnitarioTributario, true, true);
			new Label(compositeTributacaoDiferenciada, SWT.NONE);
			
			
			Label lblQuantideParaTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
			lblQuantideParaTributao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblQuantideParaTributao, true, true);
			lblQuantideParaTributao.setText("Quantidade para tributação");
			
			txtQtdeTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER );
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
			GridData gdtxtUniTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gdtxtUniTrib.widthHint = 100;
			txtUniTrib.setLayoutData(gdtxtUniTrib);
			formToolkit.adapt(txtUniTrib, true, true);
			
			// Fills the third column of the last row in the three-column grid.
			new Label(compositeTributacaoDiferenciada, SWT.NONE);
			
			
			// Repaints the declarations table once this tab is built. tvDeclaracoes is never
			// assigned in the code here, so it must be created before this method runs, or this
			// line throws a NullPointerException.
			tvDeclaracoes.refresh();
			
			
	}
	
}
