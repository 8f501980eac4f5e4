/*
 * An Eclipse view that lists consumer invoices (NotaFiscalConsumidor) open for cancellation and
 * cancels the one picked in the table's context menu. Two radio buttons choose the mode, normal or
 * with substitution, and each mode loads its list from the view model into a filtered TableViewer.
 * Typing in the search box only re-filters the loaded list. In substitution mode, a cancellation
 * first looks up candidate substitute invoices through NotaFiscalConsumidorService and asks the
 * user to choose one when there is more than one. After each cancellation, and whenever the view
 * gains focus, the refresh action reloads the list for the selected mode.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.telas.filtros.NotaFiscalConsumidorFilter;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class CancelamentoNFCesView extends ViewPart {

	public static final String ID = "br.com.velvonor.nfe.cancelamentoNfceView";
	/**
	 * kit de formulário usado para criar os componentes da view
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Created in the constructor; it supplies both lists and the CPF and emission-type texts, and
	 * it performs the cancellations.
	 */
	private NotaFiscalConsumidorViewModel viewModel;	
	/**
	 * The same instance is the search box's target and the viewer's filter, so setting its text
	 * and refreshing re-filters the current input without calling any service.
	 */
	private NotaFiscalConsumidorFilter filter = new NotaFiscalConsumidorFilter();
	/**
	 * Used by the toolbar button, by setFocus and after every cancellation, so all reloads go
	 * through the mode check in its run method.
	 */
	private Action actionAtualizar;
	private Text txtFiltro;
	private TableViewer tvNotas;	
	/**
	 * Kept as a field because the refresh action and the context menu read its selection to decide
	 * the mode; the normal-mode button stays local since "not substitution" already implies it.
	 */
	private Button btnCancelamentoComSubstituio;
	
	public CancelamentoNFCesView() {
		// The action is built before any widget exists, but its run method reads the substitution
		// radio button, so it must not run before createPartControl has created that button.
		createActions();
		viewModel = new NotaFiscalConsumidorViewModel();
	}
	
	private void createActions() {
		this.actionAtualizar = new Action("Atualizar lista") {
			@Override
			public void run() {
				// The mode is read at run time, so the same action reloads whichever list matches
				// the current radio choice.
				if(btnCancelamentoComSubstituio.getSelection())
					buscarNotasFiscaisCancelaveisSubstituicao();
				else
					buscarNotasFiscaisCancelaveis();
			}
		};
		this.actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/refresh16.png"));
	}
	
	@Override
	public void createPartControl(Composite parent) {
		// ******************************************************
		// FORMLULÁRIO
		// ******************************************************
		Form formCancelamentoNfc = this.formToolkit.createForm(parent);
		formCancelamentoNfc.setImage(ImageCache.getImage("nfe/nfeCancelar32.png"));
		formCancelamentoNfc.setToolTipText("O prazo limite para cancelamento, conforme previsto pela SEFAZ, é de 30 minutos a contar da data de autorização");
		this.formToolkit.paintBordersFor(formCancelamentoNfc);
		formCancelamentoNfc.setText("Notas fiscais de consumidor canceláveis");

		// Two columns: the label and search box share the first row, while the group, table and
		// environment label are given larger column spans.
		formCancelamentoNfc.getBody().setLayout(new GridLayout(2, false));
		
		// ******************************************************
		// LABEL QUE FICA A ESQUERDA PARA PESQUISA
		// ******************************************************
		Label lblBuscar = new Label(formCancelamentoNfc.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");		

		// ******************************************************
		// CAIXA DE PESQUISA
		// ******************************************************
		this.txtFiltro = new Text(formCancelamentoNfc.getBody(), SWT.BORDER | SWT.SEARCH);
		// keyReleased is used instead of keyPressed because the Text already holds the typed
		// character when this fires, so getText returns the full current filter.
		this.txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {				
				CancelamentoNFCesView.this.filter.setSearchText(txtFiltro.getText());
				// A refresh re-runs the viewer filters over the current input; the list is not
				// reloaded from the view model.
				tvNotas.refresh();			}
		});
		this.txtFiltro.setMessage("Filtro...");

		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// Fixed preferred width, so the box does not shrink to its empty content while its cell
		// can still take extra space.
		gdTxtFiltro.widthHint = 350;
		this.txtFiltro.setLayoutData(gdTxtFiltro);
		this.formToolkit.adapt(txtFiltro, true, true);
		
		// ******************************************************
		// Grupo com as opções de tipo de cancelamento
		// ******************************************************
		Group grpTipo = new Group(formCancelamentoNfc.getBody(), SWT.NONE);
		grpTipo.setLayout(new GridLayout(2, false));
		// Spans both grid columns so the mode choice sits on its own row below the search row.
		grpTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		grpTipo.setText("Tipo");
		this.formToolkit.adapt(grpTipo);
		this.formToolkit.paintBordersFor(grpTipo);
		
		Button btnCancelamentoNormal = new Button(grpTipo, SWT.RADIO);
		this.formToolkit.adapt(btnCancelamentoNormal, true, true);
		btnCancelamentoNormal.setToolTipText("Notas fiscais disponíveis para cancelamento dentro do período estipulado pela SEFAZ de 30 minutos após a autorização");
		btnCancelamentoNormal.setText("Cancelamento normal (30 minutos)");
		btnCancelamentoNormal.setImage(ImageEnum.ICONE_BOLA_AZUL.getImage());
		
		// Choosing normal mode reloads the list at once rather than waiting for the refresh
		// action.
		btnCancelamentoNormal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarNotasFiscaisCancelaveis();
			}
		});
		// Normal mode starts selected, so the first load triggered by setFocus shows the normal
		// list.
		btnCancelamentoNormal.setSelection(true);		
				
		btnCancelamentoComSubstituio = new Button(grpTipo, SWT.RADIO);
		this.formToolkit.adapt(btnCancelamentoComSubstituio, true, true);
		btnCancelamentoComSubstituio.setToolTipText("Notas fiscais disponíveis para cancelamento com subtituição, que foi emitida em duplicidade, no período de 168 horas após a atorização");
		btnCancelamentoComSubstituio.setText("Cancelamento com substituição (7 dias)");
		btnCancelamentoComSubstituio.setImage(ImageEnum.ICONE_BOLA_LARANJA.getImage());
		
		btnCancelamentoComSubstituio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarNotasFiscaisCancelaveisSubstituicao();
			}
		});

		// ******************************************************
		// TABELA DE NOTAS FISCAIS
		// ******************************************************
		this.tvNotas = new TableViewer(formCancelamentoNfc.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		// The input set by the load methods is a list; ArrayContentProvider accepts arrays and
		// collections and turns each element into one row.
		this.tvNotas.setContentProvider(ArrayContentProvider.getInstance());
		this.tvNotas.addFilter(this.filter);

		Table tableNotas = this.tvNotas.getTable();
		tableNotas.setLinesVisible(true);
		tableNotas.setHeaderVisible(true);
		tableNotas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		this.formToolkit.paintBordersFor(tableNotas);

		// ******************************************************
		// TABELA COLUNA SÉRIE DA NOTA FISCAL
		// ******************************************************
		
		TableViewerColumn tvcSerie = new TableViewerColumn(tvNotas, SWT.NONE);
		tvcSerie.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaFiscalConsumidor) element).getSerie().toString();
			}
		});
		TableColumn tbcSerie = tvcSerie.getColumn();
		tbcSerie.setWidth(75);
		tbcSerie.setText("Série");

		// ******************************************************
		// TABELA COLUNA NÚMERO DA NOTA FISCAL
		// ******************************************************
		TableViewerColumn tvcCodigo = new TableViewerColumn(this.tvNotas, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaFiscalConsumidor nf = NotaFiscalConsumidor.class.cast(element);
				return nf.getNumero().toString();
			}
		});
		TableColumn tblclmnCdigio = tvcCodigo.getColumn();
		tblclmnCdigio.setWidth(85);
		tblclmnCdigio.setText("Número");

		// ******************************************************
		// TABELA COLUNA DATA DE EMISSÃO
		// ******************************************************
		TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvNotas, SWT.NONE);
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaFiscalConsumidor nf = (NotaFiscalConsumidor) element;
				// Formats with the JVM default locale, while the value column uses
				// FormatterHelper.BRAZIL, so the date style can vary by machine.
				return DateFormat.getDateTimeInstance().format(nf.getDataEmissao());
			}
		});
		TableColumn tblclmnDataDeEmisso = tvcDataEmissao.getColumn();
		tblclmnDataDeEmisso.setWidth(140);
		tblclmnDataDeEmisso.setText("Data de emissão");

		// ******************************************************
		// TABELA COLUNA VALOR TOTAL DA NOTA FISCAL
		// ******************************************************
		TableViewerColumn tvcValorNota = new TableViewerColumn(this.tvNotas, SWT.NONE);
		tvcValorNota.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaFiscalConsumidor nf = (NotaFiscalConsumidor) element;
				// Currency is always formatted with the Brazil locale; for example, a total of
				// 12.5 shows as R$ 12,50.
				return DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nf.getValorTotalNota());
			}
		});
		TableColumn tblclmnValorDaNota = tvcValorNota.getColumn();
		tblclmnValorDaNota.setWidth(132);
		tblclmnValorDaNota.setText("Valor da nota");

		// ******************************************************
		// TABELA COLUNA NOME DO CLIENTE
		// ******************************************************		
		TableViewerColumn tvcCliente = new TableViewerColumn(this.tvNotas, SWT.NONE);
		// Only the client column gets a sorter, so clicking its header sorts by recipient name;
		// the other columns keep load order.
		new TableViewerColumnSorter(tvcCliente) {
			@Override
			protected Object getValue(Object o) {
				// A missing recipient name is replaced by an empty string, so the sorter never
				// compares null and those rows group together.
				return ((NotaFiscalConsumidor) o).getNomeDestinatario() != null ? ((NotaFiscalConsumidor) o).getNomeDestinatario() : "";
			}
		};
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaFiscalConsumidor) element).getNomeDestinatario() != null ? ((NotaFiscalConsumidor) element).getNomeDestinatario() : "";
			}
		});
		TableColumn tbcCliente = tvcCliente.getColumn();
		tbcCliente.setWidth(150);
		tbcCliente.setText("Cliente");

		// ******************************************************
		// TABELA COLUNA CPFCNPJ DO CLIENTE
		// ******************************************************
		TableViewerColumn tvcCpfCnpj = new TableViewerColumn(this.tvNotas, SWT.NONE);
		tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Formatting of the customer document is delegated to the view model; this column
				// only passes the invoice through.
				return viewModel.getCpfCliente((NotaFiscalConsumidor) element);
			}
		});
		TableColumn tblclmnCpfcnpj = tvcCpfCnpj.getColumn();
		tblclmnCpfcnpj.setWidth(100);
		tblclmnCpfcnpj.setText("CPF/CNPJ");

		// ******************************************************
		// TABELA COLUNA FORMA DE EMISSÃO
		// ******************************************************		
		
		TableViewerColumn tvcForma = new TableViewerColumn(this.tvNotas, SWT.NONE);
		tvcForma.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {		
				return viewModel.getTipoEmissao((NotaFiscalConsumidor)element);
			}
		});
		TableColumn tblclmnForma = tvcForma.getColumn();
		tblclmnForma.setWidth(90);
		tblclmnForma.setText("Forma");

		// ******************************************************
		// TABELA COLUNA CHAVE DE ACESSO
		// ******************************************************
		TableViewerColumn tvcChaveAcesso = new TableViewerColumn(tvNotas, SWT.NONE);
		tvcChaveAcesso.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaFiscalConsumidor nf = (NotaFiscalConsumidor) element;
				// Shows the access key without its check digit, unlike the selection dialog, which
				// shows getNumeroChaveAcesso.
				return nf.getChaveAcessoSemDV();
			}
		});
		TableColumn tblclmnChaveDeAcesso = tvcChaveAcesso.getColumn();
		tblclmnChaveDeAcesso.setWidth(290);
		tblclmnChaveDeAcesso.setText("Chave de acesso");
		
		
		// ******************************************************
		// MENU DE CONTEXTO DAS NOTAS
		// ******************************************************
		Menu menu = new Menu(tableNotas);
		tableNotas.setMenu(menu);

		MenuItem mnCancelar = new MenuItem(menu, SWT.NONE);
		mnCancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {								
				// With nothing selected the helper's result is null and the click does nothing.
				NotaFiscalConsumidor notaFiscal = (NotaFiscalConsumidor) SelectionHelper.getObject(tvNotas.getSelection());				
				if (notaFiscal == null) 
					return;
				
				// The mode is read when the item is clicked, so the list shown and the
				// cancellation type always match the current radio choice.
				if(btnCancelamentoComSubstituio.getSelection()){
					// Candidates are searched by the selected invoice's authorization date, total
					// value and recipient.
					List<NotaFiscalConsumidor> notasSubstituta = getNotasFiscaisSubstitutas(notaFiscal);
					
					// No candidate means no substitution cancellation is possible; the user is
					// warned and nothing is cancelled.
					if(notasSubstituta.isEmpty()){
						MessageHelper.openWarning("NFC-e substituta não encontrada!\nEsta nota não se enquadra nos requisitos" 
								+ " para a substituição por não possuir nota emitida anteriormente em contingência, autorizada a menos de"
								+ " 2 horas, com o mesmo valor e/ou o mesmo destinatário da nota selecionada.");
						return;
					}
					
					// Exactly one candidate is used directly; with two or more the user picks one,
					// and closing the dialog aborts the cancellation.
					if(notasSubstituta.size() == 1){
						viewModel.cancelarNotaFiscalComSubstituicao(notaFiscal, notasSubstituta.get(0), "br.com.velvonor.ecf.view.CancelamentoNFesView");		
					}
					else{
						NotaFiscalConsumidor notaSubstituta = selecionarNotasFiscaisSubstitutas(notasSubstituta);
						if(notaSubstituta == null)
							return;
						
						viewModel.cancelarNotaFiscalComSubstituicao(notaFiscal, notaSubstituta, "br.com.velvonor.ecf.view.CancelamentoNFesView");
					}						
				}
				else{
					viewModel.cancelarNotaFiscal(notaFiscal, "br.com.velvonor.ecf.view.CancelamentoNFesView");
				}
				// Reloading removes the cancelled invoice from the list for the current mode; the
				// following refresh re-applies the search filter.
				actionAtualizar.run();
				tvNotas.refresh();
			}

		});
		mnCancelar.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		mnCancelar.setText("Cancelar esta nota");
		
		Label lblAmbiente = new Label(formCancelamentoNfc.getBody(), SWT.NONE);
		lblAmbiente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		lblAmbiente.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 5, 1));
		this.formToolkit.adapt(lblAmbiente, true, true);
		// The environment description is read once, when the view is built, and is not updated by
		// later refreshes.
		lblAmbiente.setText("Ambiente: " + PreferenciaHelper.getDescricaoAmbienteNfc());		
		
		formCancelamentoNfc.getToolBarManager().add(this.actionAtualizar);
		// update(true) forces the toolbar to rebuild so the refresh button appears right after the
		// action is added.
		formCancelamentoNfc.getToolBarManager().update(true);

	}
	
	private List<NotaFiscalConsumidor> getNotasFiscaisSubstitutas(NotaFiscalConsumidor nota){
		// A new service instance is created for each lookup; no service state is kept between
		// cancellations.
		return new NotaFiscalConsumidorService().getNotasFiscaisCancelaveisSubstituta(nota.getDataAutorizacao(), nota.getValorTotal(), nota.getDestinatario());
	}
	
	private NotaFiscalConsumidor selecionarNotasFiscaisSubstitutas(List<NotaFiscalConsumidor> notasSubstituta) {
		// Each dialog entry reads as number-series, value, authorization date and full access key;
		// for example, invoice 15 of series 1 starts "Nº 15-1, ".
		ElementListSelectionDialog element = DialogHelper.createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider(){
			@Override
			public String getText(Object element) {
				NotaFiscalConsumidor nfc = (NotaFiscalConsumidor)element;
				return "Nº " + nfc.getNumero() + "-" + nfc.getSerie()
						 + ", " + DecimalFormat.getCurrencyInstance().format(nfc.getValorTotalNota()) + ", "
						 + DateFormat.getDateTimeInstance().format(nfc.getDataAutorizacao()) + ", "
						 + nfc.getNumeroChaveAcesso();				
			}
		});
		
		// The candidates are passed as an array, so the dialog's own filter matches against the
		// label text built above.
		element.setElements(notasSubstituta.toArray());
		element.setTitle("Selecione a NFC-e substituta");
		element.setMessage("Selecione a NFC-e substituta a nota fiscal para cancelamento");
		
		// Only OK returns a choice, the first selected element; cancel or close yields null, which
		// the caller treats as abort.
		if(element.open() == Dialog.OK)
			return (NotaFiscalConsumidor)element.getFirstResult();
		
		return null;
	}

	@Override
	public void setFocus() {
		// Each time the view gains focus the list for the current mode is queried again, so the
		// shown list stays current with the time limits.
		this.actionAtualizar.run();
	}
	
	/**
	 * Função responsável pela consulta de todas as notas autorizadas durante os últimos 30 minutos para serem canceladas, caso seja dentro do prazo
	 */
	public void buscarNotasFiscaisCancelaveis() {
		// setInput replaces the whole list; the search filter still applies because it is attached
		// to the viewer, not to the data.
		this.tvNotas.setInput(viewModel.getNotasFiscaisCancelaveis());
		this.tvNotas.refresh();
	}
	
	/**
	 * Loads the list for substitution mode; the substitution radio button and the refresh action
	 * call it, and it also replaces the viewer input while keeping the search filter.
	 */
	public void buscarNotasFiscaisCancelaveisSubstituicao() {
		this.tvNotas.setInput(viewModel.getNotasFiscaisCancelaveisComSubstituicao());
		this.tvNotas.refresh();
	}
}
