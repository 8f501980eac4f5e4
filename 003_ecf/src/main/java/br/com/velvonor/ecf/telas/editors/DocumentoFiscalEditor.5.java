package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.DocumentoFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.CstIcmsCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoTomadorCteEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.TipoConhecimentoTransporte;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.NFConhecimentoTransporteDocReferenciado;
import br.com.velvonor.ecf.telas.dialogs.AdicionarNotaFiscalDocumentoFiscal;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import java.text.DateFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class DocumentoFiscalEditor extends VelvonorEditor {

	/**
	 * The toolkit is bound to the default display, so this editor is expected to be built on the
	 * UI thread.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DocumentoFiscalViewModel viewModel = new DocumentoFiscalViewModel();
	/**
	 * A single logger is shared by all instances; it is used when cloning a note fails.
	 */
	private static Logger log = Logger.getLogger(DocumentoFiscalEditor.class);

	private Section sctnTomador;
	private ComboViewer cvTomadorCTE;
	private Text txtMunicipioInicio;
	private Text txtMunicipioTermino;
	private Text txtRemetenteCTE;
	private Text txtBasecalcicmscte;
	private Text txtPercentBC;
	private Text txtVlICMSCTE;
	private Text txtAliqICMSCTE;
	private ComboViewer cvCSTICMS;
	private Text txtTomadorCTE;
	private ComboViewer cvTipoCTE;
	private TabItem tbtmCTE;
	private TableViewer tvNotaCTE;
	private TabFolder tabFolder;

	/**
	 * Builds the "Conhecimento de transporte" tab. Each handler writes directly into the CT-e of
	 * the view model's fiscal document, so the model and widgets are kept in step by these
	 * listeners rather than by a single save step.
	 */
	private void tabItemConhecimentoTransp() {
		
		// The tab is appended to tabFolder, so its position depends on when this method is called
		// relative to the other tabs.
		tbtmCTE = new TabItem(tabFolder, SWT.NONE);
		tbtmCTE.setText("Conhecimento de transporte");
		
		Composite compositeCTE = new Composite(tabFolder, SWT.NONE);
		tbtmCTE.setControl(compositeCTE);
		formToolkit.paintBordersFor(compositeCTE);
		compositeCTE.setLayout(new GridLayout(2, false));
		
		Section sctnDadosGeraisConhecimento = formToolkit.createSection(compositeCTE, Section.TITLE_BAR);
		sctnDadosGeraisConhecimento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnDadosGeraisConhecimento);
		sctnDadosGeraisConhecimento.setText("Dados gerais");
		sctnDadosGeraisConhecimento.setExpanded(true);
		
		Composite compositeDadosGeraisCTE = formToolkit.createComposite(sctnDadosGeraisConhecimento, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosGeraisCTE);
		sctnDadosGeraisConhecimento.setClient(compositeDadosGeraisCTE);
		compositeDadosGeraisCTE.setLayout(new GridLayout(4, false));
		
		Label lblTipoDoConhecimento = new Label(compositeDadosGeraisCTE, SWT.NONE);
		lblTipoDoConhecimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoDoConhecimento, true, true);
		lblTipoDoConhecimento.setText("Tipo do conhecimento de transporte");
		
		// Inicio da coluna tipo do conhecimento de transporte
		cvTipoCTE = new ComboViewer(compositeDadosGeraisCTE, SWT.READ_ONLY);
		cvTipoCTE.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				// The combo shows the enum's toString() text. Changing that text changes what the
				// user sees.
				return super.getText(((TipoConhecimentoTransporte) element).toString());
			}
		});
		cvTipoCTE.setContentProvider(ArrayContentProvider.getInstance());
		Combo comboTipoCTE = cvTipoCTE.getCombo();
		GridData gd_comboTipoCTE = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_comboTipoCTE.widthHint = 282;
		comboTipoCTE.setLayoutData(gd_comboTipoCTE);
		formToolkit.paintBordersFor(comboTipoCTE);
		// Every TipoConhecimentoTransporte value is offered. The combo is read-only, so only these
		// values can be chosen.
		cvTipoCTE.setInput(TipoConhecimentoTransporte.values());
		
		// Fim da coluna tipo do conhecimento de transporte
		
		// Inicio da coluna municipio
		Label lblMunicipioInicio = new Label(compositeDadosGeraisCTE, SWT.NONE);
		lblMunicipioInicio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMunicipioInicio, true, true);
		lblMunicipioInicio.setText("Município início");
		
		txtMunicipioInicio = new Text(compositeDadosGeraisCTE, SWT.BORDER);
		txtMunicipioInicio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMunicipioInicio, true, true);
		
		new MunicipioAutoComplete(txtMunicipioInicio, new IContentProposalListener() {
			
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				// The accepted proposal text is expected as "city - state". For example, "Cidade -
				// UF" splits into ["Cidade", "UF"]: index 0 is the city and index 1 is the state
				// abbreviation.
				String[] cidadeEstado = proposal.getContent().split(" - ");
				// The municipality found from the proposal becomes the loading municipality of the
				// CT-e. The text field only shows the proposal, while the model holds the
				// looked-up entity.
				viewModel.getDocumentoFiscal().getCte()
						.setMunicipioCarga(new MunicipioService().getByCidadeEstadoSigla(cidadeEstado[0], cidadeEstado[1]));
				
			}
		});
		
		
		// Fim da coluna municipio
		
		Label lblTomadorDoServio = formToolkit.createLabel(compositeDadosGeraisCTE, "Tomador do serviço", SWT.NONE);
		lblTomadorDoServio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		//Inicio tomador do servico
		cvTomadorCTE = new ComboViewer(compositeDadosGeraisCTE, SWT.READ_ONLY);
		cvTomadorCTE.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				return super.getText(((TipoTomadorCteEnum) element).toString());
			}
		});
		cvTomadorCTE.setContentProvider(ArrayContentProvider.getInstance());
		Combo comboTomadorCTE = cvTomadorCTE.getCombo();
		// Each change of tomador type re-runs verificaTomador, which decides how the Tomador
		// section below is presented.
		comboTomadorCTE.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				verificaTomador();			
			}
		});
		comboTomadorCTE.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(comboTomadorCTE);
		// Every TipoTomadorCteEnum value is offered in the read-only combo.
		cvTomadorCTE.setInput(TipoTomadorCteEnum.values());
		//Fim tomador do servico
		
		// Inicio Coluna municipio termino
		
		Label lblMunicpioTrmino = new Label(compositeDadosGeraisCTE, SWT.NONE);
		lblMunicpioTrmino.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMunicpioTrmino, true, true);
		lblMunicpioTrmino.setText("Município término");
		
		txtMunicipioTermino = new Text(compositeDadosGeraisCTE, SWT.BORDER);
		txtMunicipioTermino.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMunicipioTermino, true, true);
		
		
		new MunicipioAutoComplete(txtMunicipioTermino, new IContentProposalListener() {
			
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				// Same "city - state" split as the starting municipality. Here the result is
				// stored as the ending municipality.
				String[] cidadeEstado = proposal.getContent().split(" - ");
				viewModel.getDocumentoFiscal().getCte()
						.setMunicipioTermino(new MunicipioService().getByCidadeEstadoSigla(cidadeEstado[0], cidadeEstado[1]));
				
			}
		});
		
		// Fim Coluna municipio termino
		

		Section sctnRemetente = formToolkit.createSection(compositeCTE, Section.TITLE_BAR);
		GridData gd_sctnRemetente = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_sctnRemetente.widthHint = 774;
		sctnRemetente.setLayoutData(gd_sctnRemetente);
		formToolkit.paintBordersFor(sctnRemetente);
		sctnRemetente.setText("Remetente");
		
		Composite compositeRemetenteCTE = formToolkit.createComposite(sctnRemetente, SWT.NONE);
		formToolkit.paintBordersFor(compositeRemetenteCTE);
		sctnRemetente.setClient(compositeRemetenteCTE);
		compositeRemetenteCTE.setLayout(new GridLayout(2, false));
		
		// Inicio botao adicionar remetente
		Button btnAdcRemetenteCTE = formToolkit.createButton(compositeRemetenteCTE, "Adicionar remetente", SWT.NONE);
		btnAdcRemetenteCTE.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection dialog may return a party the view model rejects. In that case the
				// handler returns early and the current remetente and its text stay unchanged.
				ClienteFornecedor remetenteSelecionado = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if(!viewModel.validarClienteFornecedor(remetenteSelecionado).isOK())
					return;
				
				// The model is updated before the display text, so the field always reflects the
				// remetente actually stored.
				viewModel.getDocumentoFiscal().getCte().setRemetente(remetenteSelecionado);
				txtRemetenteCTE.setText(remetenteSelecionado.getFantasiaCpfCnpj());
			}
		});
		btnAdcRemetenteCTE.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		// Fim botao adicionar remetente
		
		//Inicio botao de remover
		Button btnRemoverRemetenteCTE = formToolkit.createButton(compositeRemetenteCTE, "Remover remetente", SWT.NONE);
		btnRemoverRemetenteCTE.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removing clears the model and the display text together, so they stay in step.
				viewModel.getDocumentoFiscal().getCte().setRemetente(null);
				txtRemetenteCTE.setText("");
			}
		});
		btnRemoverRemetenteCTE.setImage(ImageEnum.ICONE_REMOVER.getImage());
		//Fim botao de remover
		
		//Inicio do campo remetente
		txtRemetenteCTE = new Text(compositeRemetenteCTE, SWT.BORDER);
		// Disabled and not editable. The remetente can only change through the add and remove
		// buttons, which keeps the text matching the model.
		txtRemetenteCTE.setEditable(false);
		txtRemetenteCTE.setEnabled(false);
		txtRemetenteCTE.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtRemetenteCTE, true, true);
		//Fim do campo de remetente
		
		Section sctnImpostoCTE = formToolkit.createSection(compositeCTE, Section.TITLE_BAR);
		// Spans two rows of the outer two-column grid, so the Tomador section below sits beside it
		// under the Remetente section.
		sctnImpostoCTE.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		formToolkit.paintBordersFor(sctnImpostoCTE);
		sctnImpostoCTE.setText("Valores do ICMS");
		
		//Inico dos valores do ICMS
		Composite compositeValoresICMS = new Composite(sctnImpostoCTE, SWT.NONE);
		formToolkit.adapt(compositeValoresICMS);
		formToolkit.paintBordersFor(compositeValoresICMS);
		sctnImpostoCTE.setClient(compositeValoresICMS);
		compositeValoresICMS.setLayout(new GridLayout(4, false));
	
		
		
		Label lblCstIcms = new Label(compositeValoresICMS, SWT.NONE);
		lblCstIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCstIcms, true, true);
		lblCstIcms.setText("CST ICMS");
		
		cvCSTICMS = new ComboViewer(compositeValoresICMS, SWT.READ_ONLY);
		cvCSTICMS.setContentProvider(ArrayContentProvider.getInstance());
		cvCSTICMS.setLabelProvider(new LabelProvider(){

			@Override
			public String getText(Object element) {
				CstIcmsCteEnum cstIcms = (CstIcmsCteEnum) element;
				return cstIcms.getCodigoDescricao();
			}
			
		});
		// Only the CSTs returned for the current regime are offered, not every value of the enum.
		cvCSTICMS.setInput(CstIcmsCteEnum.getCstsParaRegime());
		Combo comboCSTICMS = cvCSTICMS.getCombo();
		comboCSTICMS.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Bindings are pushed first so that bloqueaCamposICMSCte sees the newly chosen CST
				// when deciding which ICMS fields to lock.
				updateDataBind();
				bloqueaCamposICMSCte();
			}
		});
		GridData gd_comboCSTICMS = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gd_comboCSTICMS.widthHint = 340;
		comboCSTICMS.setLayoutData(gd_comboCSTICMS);
		formToolkit.paintBordersFor(comboCSTICMS);
		
		Label lblBaseCalc = formToolkit.createLabel(compositeValoresICMS, "Base Calc.", SWT.NONE);
		lblBaseCalc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		txtBasecalcicmscte = new MoneyTextField(compositeValoresICMS, SWT.BORDER);
		GridData gd_txtBasecalcicmscte = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtBasecalcicmscte.widthHint = 98;
		txtBasecalcicmscte.setLayoutData(gd_txtBasecalcicmscte);
		formToolkit.adapt(txtBasecalcicmscte, true, true);
		
		Label lblPercRedBaseCalc = new Label(compositeValoresICMS, SWT.NONE);
		lblPercRedBaseCalc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPercRedBaseCalc, true, true);
		lblPercRedBaseCalc.setText("Percentual Redução BC");
		
		txtPercentBC = new MoneyTextField(compositeValoresICMS, SWT.BORDER);
		txtPercentBC.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtPercentBC, true, true);
		
		Label lblVlIcms = new Label(compositeValoresICMS, SWT.NONE);
		lblVlIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlIcms, true, true);
		lblVlIcms.setText("Vl. ICMS");
		
		txtVlICMSCTE = new MoneyTextField(compositeValoresICMS, SWT.BORDER);
		GridData gd_txtVlICMSCTE = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlICMSCTE.widthHint = 112;
		txtVlICMSCTE.setLayoutData(gd_txtVlICMSCTE);
		formToolkit.adapt(txtVlICMSCTE, true, true);
		
		Label lblAliqICMSCTE = new Label(compositeValoresICMS, SWT.NONE);
		lblAliqICMSCTE.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAliqICMSCTE, true, true);
		lblAliqICMSCTE.setText("Aliquota ICMS");
		
		txtAliqICMSCTE = new MoneyTextField(compositeValoresICMS, SWT.BORDER);
		txtAliqICMSCTE.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtAliqICMSCTE, true, true);
		
		//Fim dos valores do ICMS
		
		
		// Inicio da Section Tomador 
		sctnTomador = formToolkit.createSection(compositeCTE, Section.TITLE_BAR);
		sctnTomador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTomador);
		sctnTomador.setText("Tomador");
		// Starts collapsed. The final verificaTomador call at the end of this method adjusts it
		// once all widgets exist.
		sctnTomador.setExpanded(false);
		
		
		// Inicio da composite tomador
		Composite compositeTomadorCTE = formToolkit.createComposite(sctnTomador, SWT.NONE);
		formToolkit.paintBordersFor(compositeTomadorCTE);
		sctnTomador.setClient(compositeTomadorCTE);
		compositeTomadorCTE.setLayout(new GridLayout(2, false));
		
		//Inicio do botao adicionar tomador da nota
		Button btnAdctomadorcte = formToolkit.createButton(compositeTomadorCTE, "Adicionar tomador", SWT.NONE);
		btnAdctomadorcte.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarTomador();				
			}
		});
		btnAdctomadorcte.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		//Fim do botao adicionar tomador da nota
		
		//Inicio do botao remover tomador da nota
		Button btnRemoverTomadorCTE = formToolkit.createButton(compositeTomadorCTE, "Remover tomador", SWT.NONE);
		btnRemoverTomadorCTE.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the model and the display text together, mirroring the remetente removal.
				viewModel.getDocumentoFiscal().getCte().setTomador(null);
				txtTomadorCTE.setText("");
			}
		});
		btnRemoverTomadorCTE.setImage(ImageEnum.ICONE_REMOVER.getImage());
		//Fim do botao remover tomador da nota
		
		//Inicio do campo text tomador da nota
		txtTomadorCTE = new Text(compositeTomadorCTE, SWT.BORDER);
		txtTomadorCTE.setEditable(false);
		txtTomadorCTE.setEnabled(false);
		txtTomadorCTE.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtTomadorCTE, true, true);
		// Fim do campo text tomador da nota
		
		//Fim da composite tomador
		
		// Fim da Section Tomador
		
		//Inicio da section notas transportadas
		Section sctnNotasTransportada = formToolkit.createSection(compositeCTE, Section.TITLE_BAR);
		// Spans both columns and takes the remaining vertical space, so the notes table grows with
		// the editor.
		sctnNotasTransportada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		formToolkit.paintBordersFor(sctnNotasTransportada);
		sctnNotasTransportada.setText("Notas transportadas");
		sctnNotasTransportada.setExpanded(true);
		
		//Inicio da Composite notas transportadas
		Composite compositeNotaTransportada = formToolkit.createComposite(sctnNotasTransportada, SWT.NONE);
		formToolkit.paintBordersFor(compositeNotaTransportada);
		sctnNotasTransportada.setClient(compositeNotaTransportada);
		compositeNotaTransportada.setLayout(new GridLayout(2, false));
		
		//Inicio do botao adicionar nota
		Button btnAdicionarNota = formToolkit.createButton(compositeNotaTransportada, "Adicionar", SWT.NONE);
		btnAdicionarNota.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				abrirDialogNotaCTE();
			}
		});
		btnAdicionarNota.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		// Fim do botao adicionar nota
		
		// Inicio do botao remover nota
		
		Button btnRemover = new Button(compositeNotaTransportada, SWT.NONE);
		btnRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerNotaCTE();
			}
		});
		formToolkit.adapt(btnRemover, true, true);
		btnRemover.setText("Remover");
		btnRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		/// Fim do botao remover nota
		formToolkit.adapt(btnRemover, true, true);
		
		//Inicio da tabela 
		tvNotaCTE = new TableViewer(compositeNotaTransportada, SWT.BORDER | SWT.FULL_SELECTION);
		// This content provider expects an observable list as input. No input is given here.
		tvNotaCTE.setContentProvider(new ObservableListContentProvider());
		// Double-clicking a row opens the note dialog for editing. An empty selection does
		// nothing.
		tvNotaCTE.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				if(selecao.isEmpty())
					return;
				
				List<NFConhecimentoTransporteDocReferenciado> itens = viewModel.getDocumentoFiscal().getCte().getNotasTransportadas();
				NFConhecimentoTransporteDocReferenciado selecionado = (NFConhecimentoTransporteDocReferenciado) selecao.getFirstElement();
				
				// Finds the position of the double-clicked note in the model list by equals(), so
				// the result can be written back at the same index.
				int i = 0;
				while (i < itens.size() && !itens.get(i).equals(selecionado)) {
					i++;
				}
				
				// The dialog edits the selected note in place. On OK the edited object is written
				// back. On cancel the clone taken before the dialog opened replaces it, so no
				// partial edits are kept.
				try {
					// Guarda uma copia para restaurar a nota se o dialogo for cancelado
					NFConhecimentoTransporteDocReferenciado selecionadoAntigo = selecionado.clone();
					// The dialog gets the same instance shown in the table, not a copy. That is
					// why the clone above has to be taken before open() is called.
					AdicionarNotaFiscalDocumentoFiscal dialogItemNota = new AdicionarNotaFiscalDocumentoFiscal(selecionado);
					if(dialogItemNota.open() == Dialog.OK)
						itens.set(i, selecionado);
					else
						itens.set(i, selecionadoAntigo);
					
					// The table is refreshed after both OK and cancel, because either path
					// replaces the list element.
					atualizarTabelaNotaFiscal();
				} catch (CloneNotSupportedException e) {
					log.error(e.getMessage(), e);
					MessageHelper.openError("Ocorreu um erro ao clonar o objeto");
				}
			}
		});
		Table tableNotasCTE = tvNotaCTE.getTable();
		tableNotasCTE.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The Delete key in the table removes the selected note, as an alternative to the
				// Remover button.
				if(e.character == SWT.DEL)
					removerItemNota();
			}
		});
		
		tableNotasCTE.setLinesVisible(true);
		tableNotasCTE.setHeaderVisible(true);
		tableNotasCTE.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableNotasCTE);
		
		//Coluna da tabela.
		TableViewerColumn tvcNumero = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NFConhecimentoTransporteDocReferenciado) element).getNumero().toString();
			}
		});
		TableColumn tblclmnNumero = tvcNumero.getColumn();
		tblclmnNumero.setWidth(133);
		tblclmnNumero.setText("Número");
		
		//Coluna da tabela.
		TableViewerColumn tvcSerie = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcSerie.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NFConhecimentoTransporteDocReferenciado) element).getSerie();
			}
		});
		TableColumn tblclmnSerie = tvcSerie.getColumn();
		tblclmnSerie.setWidth(86);
		tblclmnSerie.setText("Serie");
		
		//Coluna da tabela.
		TableViewerColumn tvcModelo = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcModelo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NFConhecimentoTransporteDocReferenciado) element).getModelo().getDescricao();
			}
		});
		TableColumn tblclmnModelo = tvcModelo.getColumn();
		tblclmnModelo.setWidth(100);
		tblclmnModelo.setText("Modelo");
		
		// Coluna da tabela.
		TableViewerColumn tvcValor = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Monetary and quantity columns go through formatarBigDecimal, so all of them are
				// displayed the same way.
				return formatarBigDecimal(((NFConhecimentoTransporteDocReferenciado) element).getValorNota());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");
		
		// Coluna da tabela.
		TableViewerColumn tvcValorMercadoria = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcValorMercadoria.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((NFConhecimentoTransporteDocReferenciado) element).getValorMercadoria());
			}
		});
		TableColumn tblclmnValorMercadorias = tvcValorMercadoria.getColumn();
		tblclmnValorMercadorias.setWidth(154);
		tblclmnValorMercadorias.setText("Valor mercadorias");
		
		// Coluna da tabela.
		TableViewerColumn tvcQtdItens = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcQtdItens.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((NFConhecimentoTransporteDocReferenciado) element).getQuantidadeVolume());
			}
		});
		TableColumn tblclmnQtdItens = tvcQtdItens.getColumn();
		tblclmnQtdItens.setWidth(154);
		tblclmnQtdItens.setText("Quantidade itens");
		
		// Coluna da tabela.
		TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Uses the default locale's medium date format for the emission date.
				return DateFormat.getDateInstance().format(((NFConhecimentoTransporteDocReferenciado) element).getDataEmissao());
			}
		});
		TableColumn tblclmnDataEmisso = tvcDataEmissao.getColumn();
		tblclmnDataEmisso.setWidth(121);
		tblclmnDataEmisso.setText("Data emissão");
		
		// Coluna da tabela.
		TableViewerColumn tvcPesoBruto = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcPesoBruto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((NFConhecimentoTransporteDocReferenciado) element).getPesoBruto());
			}
		});
		TableColumn tblclmnPesoBruto = tvcPesoBruto.getColumn();
		tblclmnPesoBruto.setWidth(100);
		tblclmnPesoBruto.setText("Peso bruto");
		
		// Coluna da tabela.
		TableViewerColumn tvcPesoLiq = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcPesoLiq.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((NFConhecimentoTransporteDocReferenciado) element).getPesoLiquido());	
			}
			
		});
		TableColumn tblclmnPesoLiq = tvcPesoLiq.getColumn();
		tblclmnPesoLiq.setWidth(100);
		tblclmnPesoLiq.setText("Peso liquido");
		
		//Fim da tabela 
		
		//Fim da composite de notas transportadas
		// Fim da section de notas transportadas
		
		if (!viewModel.getDocumentoFiscal().getCte().getNotasTransportadas().isEmpty())
			atualizarTabelaNotaFiscal();
		
		// Runs last so that the tomador combo, section and text field all exist before their state
		// is adjusted.
		verificaTomador();
	}

}
