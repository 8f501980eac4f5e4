package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.viewmodel.DocumentoFiscalViewModel;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class DocumentoFiscalEditor extends VelvonorEditor {

	/**
	 * The toolkit is bound to the default Display, so the editor has to be built on that display's
	 * UI thread for the widgets it adapts to match.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Each editor owns its own view model. The totals tab reads from it and recalculates through
	 * it, so it must be in place before tabItemTotalizador runs.
	 */
	private DocumentoFiscalViewModel viewModel = new DocumentoFiscalViewModel();

	/**
	 * compositeTotal and compositeICMS are kept as fields, unlike the other section composites, so
	 * code outside the tab builder can reach them after construction.
	 */
	private Composite compositeTotal;
	private Composite compositeICMS;

	private TabFolder tabFolder;
	private TabItem tbtmTotalizadores;

	private Text txtTotalBaseCalcICMS;
	private Text txtTotalBaseCalcICMSST;
	private Text txtVlTotalICMS;
	private Text txtVlTotalICMSST;
	private Text txtVlTotalICMSInterestadualparaUFDest;
	private Text txtVlTotalFCPUFDest;
	private Text txtVlTotalICMSInteresUFRement;
	private Text txtVlTotalIPI;
	private Text txtVlTotalPIS;
	private Text txtVlTotalCOFINS;
	private Text txtVlTotalFrete;
	private Text txtVlTotalSeguro;
	private Text txtDesconto;
	private Text txtVlTotalOutrasDep;
	private Text txtVlTotalItensDoc;
	private Text txtVlTotalDoc;

	private Button btnPagamento;

	// Builds the "Totalizadores" tab with the ICMS, IPI, PIS/COFINS, freight/other expenses and total sections.
	private void tabItemTotalizador(){
		tbtmTotalizadores = new TabItem(tabFolder, SWT.NONE);
		tbtmTotalizadores.setText("Totalizadores");
		// SWT requires a tab item's control to be a child of the same TabFolder, so the composite
		// is parented to tabFolder and not to the item.
		Composite compositeTotalizadores = new Composite(tabFolder, SWT.NONE);
		tbtmTotalizadores.setControl(compositeTotalizadores);
		formToolkit.paintBordersFor(compositeTotalizadores);
		compositeTotalizadores.setLayout(new GridLayout(2, false));

		Section sctnICMS = formToolkit.createSection(compositeTotalizadores, ExpandableComposite.TITLE_BAR);
		// Spanning 2 columns gives ICMS the full width of the outer grid. The next section then
		// starts on a fresh row.
		sctnICMS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnICMS);
		sctnICMS.setText("ICMS");
		sctnICMS.setExpanded(true);

		compositeICMS = formToolkit.createComposite(sctnICMS, SWT.NONE);
		formToolkit.paintBordersFor(compositeICMS);
		sctnICMS.setClient(compositeICMS);
		// Four columns hold two label/field pairs per row. The seven pairs below fill 14 cells, so
		// the last row is left with 2 empty cells.
		compositeICMS.setLayout(new GridLayout(4, false));

		Label lblTotalBCIcms = new Label(compositeICMS, SWT.NONE);
		lblTotalBCIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalBCIcms, true, true);
		lblTotalBCIcms.setText("Base Calc. ICMS");

		// MoneyTextField is assigned to a Text field, so only the plain Text API is used on it
		// here.
		txtTotalBaseCalcICMS = new MoneyTextField(compositeICMS, SWT.BORDER);
		GridData gd_txtTotalBaseCalcICMS = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// Only the first field of each grid column gets a width hint. The other fields in that
		// column use SWT.FILL and stretch to the widest cell, so changing this hint widens the
		// whole column.
		gd_txtTotalBaseCalcICMS.widthHint = 201;
		txtTotalBaseCalcICMS.setLayoutData(gd_txtTotalBaseCalcICMS);
		formToolkit.adapt(txtTotalBaseCalcICMS, true, true);

		Label lblVlTotalICMSInterestadualUFDest = new Label(compositeICMS, SWT.NONE);
		lblVlTotalICMSInterestadualUFDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalICMSInterestadualUFDest, true, true);
		lblVlTotalICMSInterestadualUFDest.setText("Valor total do ICMS interestadual para o estado de destino");

		txtVlTotalICMSInterestadualparaUFDest = new MoneyTextField(compositeICMS, SWT.BORDER);
		GridData gd_txtVlTotalICMSInterestadualparaUFDest = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlTotalICMSInterestadualparaUFDest.widthHint = 201;
		txtVlTotalICMSInterestadualparaUFDest.setLayoutData(gd_txtVlTotalICMSInterestadualparaUFDest);
		formToolkit.adapt(txtVlTotalICMSInterestadualparaUFDest, true, true);

		Label lblTotalBCIcmsST = new Label(compositeICMS, SWT.NONE);
		lblTotalBCIcmsST.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalBCIcmsST, true, true);
		lblTotalBCIcmsST.setText("Base Calc. ICMS ST");

		txtTotalBaseCalcICMSST = new MoneyTextField(compositeICMS, SWT.BORDER);
		txtTotalBaseCalcICMSST.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtTotalBaseCalcICMSST, true, true);

		Label lblVlTotalFCPDest = new Label(compositeICMS, SWT.NONE);
		lblVlTotalFCPDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalFCPDest, true, true);
		lblVlTotalFCPDest.setText("Valor do fundo de combate a pobreza do estado de destino");

		txtVlTotalFCPUFDest = new MoneyTextField(compositeICMS, SWT.BORDER);
		txtVlTotalFCPUFDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlTotalFCPUFDest, true, true);

		Label lblVlTotalICMS = new Label(compositeICMS, SWT.NONE);
		lblVlTotalICMS.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblVlTotalICMS.setText("Valor ICMS");
		formToolkit.adapt(lblVlTotalICMS, true, true);

		txtVlTotalICMS = new MoneyTextField(compositeICMS, SWT.BORDER);
		txtVlTotalICMS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlTotalICMS, true, true);

		Label lblVlTotalICMSInteresUFRement = new Label(compositeICMS, SWT.NONE);
		lblVlTotalICMSInteresUFRement.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalICMSInteresUFRement, true, true);
		lblVlTotalICMSInteresUFRement.setText("Valor total do ICMS interestadual para a UF do remetente");

		txtVlTotalICMSInteresUFRement = new MoneyTextField(compositeICMS, SWT.BORDER);
		// This field is top-aligned while its neighbours are centred. Its label is the longest in
		// the grid, so a change in label height shows up here first.
		txtVlTotalICMSInteresUFRement.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(txtVlTotalICMSInteresUFRement, true, true);

		Label lblVlTotalICMSST = new Label(compositeICMS, SWT.NONE);
		lblVlTotalICMSST.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalICMSST, true, true);
		lblVlTotalICMSST.setText("Valor ICMS ST");

		txtVlTotalICMSST = new MoneyTextField(compositeICMS, SWT.BORDER);
		txtVlTotalICMSST.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlTotalICMSST, true, true);

		// These two labels pad the seventh pair's row to four cells. The grid fills cells in
		// order, so removing them, or adding a field without adjusting them, changes which cells
		// later controls land in.
		new Label(compositeICMS, SWT.NONE);
		new Label(compositeICMS, SWT.NONE);

		Section sctnIPI = formToolkit.createSection(compositeTotalizadores, ExpandableComposite.TITLE_BAR);
		GridData gd_sctnIPI = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// The IPI section sits in the left column only. This hint sets the minimum width of that
		// column for every section below it.
		gd_sctnIPI.widthHint = 460;
		sctnIPI.setLayoutData(gd_sctnIPI);
		formToolkit.paintBordersFor(sctnIPI);
		sctnIPI.setText("IPI");
		sctnIPI.setExpanded(true);

		Composite compositeIPI = formToolkit.createComposite(sctnIPI, SWT.NONE);
		formToolkit.paintBordersFor(compositeIPI);
		sctnIPI.setClient(compositeIPI);
		compositeIPI.setLayout(new GridLayout(2, false));

		Label lblVlTotalIPI = new Label(compositeIPI, SWT.NONE);
		lblVlTotalIPI.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalIPI, true, true);
		lblVlTotalIPI.setText("Valor total IPI");

		txtVlTotalIPI = new MoneyTextField(compositeIPI, SWT.BORDER);
		GridData gd_txtVlTotalIPI = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlTotalIPI.widthHint = 231;
		txtVlTotalIPI.setLayoutData(gd_txtVlTotalIPI);
		formToolkit.adapt(txtVlTotalIPI, true, true);

		// Fills the right-hand column beside IPI so the PIS/COFINS section starts on the next row.
		// The same filler follows each single-column section below.
		new Label(compositeTotalizadores, SWT.NONE);

		Section sctnPISCOFINS = formToolkit.createSection(compositeTotalizadores, ExpandableComposite.TITLE_BAR);
		sctnPISCOFINS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPISCOFINS);
		sctnPISCOFINS.setText("PIS/COFINS");
		sctnPISCOFINS.setExpanded(true);

		Composite compositePISCOFINS = formToolkit.createComposite(sctnPISCOFINS, SWT.NONE);
		formToolkit.paintBordersFor(compositePISCOFINS);
		sctnPISCOFINS.setClient(compositePISCOFINS);
		compositePISCOFINS.setLayout(new GridLayout(2, false));

		Label lblvlTotalPIS = formToolkit.createLabel(compositePISCOFINS, "Valor total PIS", SWT.NONE);
		lblvlTotalPIS.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtVlTotalPIS = new MoneyTextField(compositePISCOFINS, SWT.BORDER);
		GridData gd_txtVlTotalPIS = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlTotalPIS.widthHint = 194;
		txtVlTotalPIS.setLayoutData(gd_txtVlTotalPIS);
		formToolkit.adapt(txtVlTotalPIS, true, true);

		Label lblVlTotalCOFINS = formToolkit.createLabel(compositePISCOFINS, "Valor Total COFINS", SWT.NONE);
		lblVlTotalCOFINS.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtVlTotalCOFINS = new MoneyTextField(compositePISCOFINS, SWT.BORDER);
		txtVlTotalCOFINS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlTotalCOFINS, true, true);

		new Label(compositeTotalizadores, SWT.NONE);

		Section sctnFreteOutrasDep = formToolkit.createSection(compositeTotalizadores, ExpandableComposite.TITLE_BAR);
		sctnFreteOutrasDep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnFreteOutrasDep);
		sctnFreteOutrasDep.setText("Frete/Outras Despesas");
		sctnFreteOutrasDep.setExpanded(true);

		Composite compositeFreteOutrasDep = formToolkit.createComposite(sctnFreteOutrasDep, SWT.NONE);
		formToolkit.paintBordersFor(compositeFreteOutrasDep);
		sctnFreteOutrasDep.setClient(compositeFreteOutrasDep);
		// Four columns hold freight and discount on one row and insurance and other expenses on
		// the next, with no leftover cells to pad.
		compositeFreteOutrasDep.setLayout(new GridLayout(4, false));

		Label lblVlTotalFrete = new Label(compositeFreteOutrasDep, SWT.NONE);
		lblVlTotalFrete.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalFrete, true, true);
		lblVlTotalFrete.setText("Valor total frete");

		txtVlTotalFrete = new MoneyTextField(compositeFreteOutrasDep, SWT.BORDER);
		GridData gd_txtVlTotalFrete = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlTotalFrete.widthHint = 198;
		txtVlTotalFrete.setLayoutData(gd_txtVlTotalFrete);
		formToolkit.adapt(txtVlTotalFrete, true, true);

		Label lblDesconto = new Label(compositeFreteOutrasDep, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDesconto, true, true);
		lblDesconto.setText("Desconto");

		txtDesconto = new MoneyTextField(compositeFreteOutrasDep, SWT.BORDER);
		GridData gd_txtDesconto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtDesconto.widthHint = 222;
		txtDesconto.setLayoutData(gd_txtDesconto);
		formToolkit.adapt(txtDesconto, true, true);

		Label lblVlTotalSeguro = new Label(compositeFreteOutrasDep, SWT.NONE);
		lblVlTotalSeguro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalSeguro, true, true);
		lblVlTotalSeguro.setText("Valor total seguro");

		txtVlTotalSeguro = new MoneyTextField(compositeFreteOutrasDep, SWT.BORDER);
		txtVlTotalSeguro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlTotalSeguro, true, true);

		Label lblVlTotalOutrasDesp = new Label(compositeFreteOutrasDep, SWT.NONE);
		lblVlTotalOutrasDesp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalOutrasDesp, true, true);
		lblVlTotalOutrasDesp.setText("Valor total outras despesas acessórias");

		txtVlTotalOutrasDep = new MoneyTextField(compositeFreteOutrasDep, SWT.BORDER);
		txtVlTotalOutrasDep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlTotalOutrasDep, true, true);

		new Label(compositeTotalizadores, SWT.NONE);

		Section sctnTotal = formToolkit.createSection(compositeTotalizadores, ExpandableComposite.TITLE_BAR);
		// This is the only section with FILL and vertical grab. It absorbs any extra height in the
		// tab, so the sections above stay at their natural size.
		sctnTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnTotal);
		sctnTotal.setText("Total");
		sctnTotal.setExpanded(true);

		compositeTotal = formToolkit.createComposite(sctnTotal, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotal);
		sctnTotal.setClient(compositeTotal);
		compositeTotal.setLayout(new GridLayout(2, false));

		Label lblVlTotalItens = new Label(compositeTotal, SWT.NONE);
		lblVlTotalItens.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalItens, true, true);
		// The caption is chosen once, when the tab is built. If isConhecimentoTransporte changes
		// afterwards, the label keeps the old text until the tab is rebuilt.
		lblVlTotalItens.setText( viewModel.isConhecimentoTransporte() ? "Valor total serviço de transporte" : "Valor total itens");

		txtVlTotalItensDoc = new MoneyTextField(compositeTotal, SWT.BORDER);
		GridData gd_txtVlTotalItensDoc = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlTotalItensDoc.widthHint = 165;
		txtVlTotalItensDoc.setLayoutData(gd_txtVlTotalItensDoc);
		formToolkit.adapt(txtVlTotalItensDoc, true, true);
		
		Label lblVlTotalDoc = new Label(compositeTotal, SWT.NONE);
		lblVlTotalDoc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalDoc, true, true);
		lblVlTotalDoc.setText("Valor total documento");

		txtVlTotalDoc = new MoneyTextField(compositeTotal, SWT.BORDER);
		txtVlTotalDoc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Recalculates the totals when the document total field gets focus
		txtVlTotalDoc.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// This order is needed. The view model must recalculate before updateDataBind
				// pushes values into the widgets, or the fields would show the previous totals.
				// The button state is read last, so it reflects the recalculated data.
				viewModel.calcularTotalizadoresDocumentoFiscal();
				updateDataBind();
				// btnPagamento is not created in this method. It must already be assigned when
				// focus first reaches this field, or this line throws a NullPointerException.
				btnPagamento.setEnabled(verificarBotao());
			}
		});
		formToolkit.adapt(txtVlTotalDoc, true, true);

		// Pads the right-hand column beside the Total section, completing the last row of the
		// two-column outer grid.
		new Label(compositeTotalizadores, SWT.NONE);
	}

}
