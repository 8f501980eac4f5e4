/*
 * Lists issued invoices (NotaFiscal) in an Eclipse view. createPartControl builds a form with a
 * search box above a table whose rows come from NotaFiscalService.findAll and pass through one
 * shared NotaFiscalFilter. Typing updates the filter and refreshes the table. Double-clicking a
 * row opens the NF-e editor for that nota through openEditorNfe, and the table's context menu
 * opens a confirmation to transmit the selected nota. The refresh action, built in the
 * constructor, reloads the data on every focus, so createPartControl must have run before it.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNfeEditorInput;
import br.com.velvonor.ecf.telas.filtros.NotaFiscalFilter;

import java.text.DateFormat;
import java.text.NumberFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

@Deprecated
public class GerenciarNotasEmitidasView extends ViewPart
{

	/**
	 * Only the refresh action is built here; field initializers have already run, but tvNotas
	 * stays null until createPartControl creates the viewer, so the action must not run before
	 * then.
	 */
	public GerenciarNotasEmitidasView()
	{
		createActions();
	}

	/**
	 * Shared toolkit on the default display; every widget below is passed through it so it gets
	 * the form look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Table tableNotasEmitidas;
	private TableViewer tvNotas;
	private NotaFiscalService notaService = new NotaFiscalService();
	private Action refreshAction;
	/**
	 * One filter instance serves both sides: the search box writes its text into it, and the
	 * viewer applies it on each refresh.
	 */
	private NotaFiscalFilter filtro = new NotaFiscalFilter();
	private Text txtBusca;
	private static Logger log = Logger.getLogger(GerenciarNotasEmitidasView.class);
	private Menu menu;
	private MenuItem mntmNewItem;

	/**
	 * Create the action.
	 */
	private void createActions()
	{
		// Replaces the viewer input with a fresh findAll result, so notas changed elsewhere show
		// up; refresh then re-runs the filter and the label providers.
		refreshAction = new Action("Atualizar tabela")
		{
			@Override
			public void run()
			{
				tvNotas.setInput(notaService.findAll());
				tvNotas.refresh();
			}
		};
		refreshAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/refresh16.png"));
	}

	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(final Composite parent)
	{

		parent.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmNotasEmitidas = formToolkit.createForm(parent);
		formToolkit.paintBordersFor(frmNotasEmitidas);
		frmNotasEmitidas.setText("Notas emitidas");
		// Two columns: the label and the search box share the first row, and the table spans both
		// columns below them.
		frmNotasEmitidas.getBody().setLayout(new GridLayout(2, false));
		frmNotasEmitidas.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/nfe/nfeEdit32.png"));

		Label lblBuscar = new Label(frmNotasEmitidas.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		txtBusca = new Text(frmNotasEmitidas.getBody(), SWT.BORDER | SWT.SEARCH);
		txtBusca.setMessage("Filtro...");
		txtBusca.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Commas become dots before filtering, so typing 1,50 searches for 1.50; refresh
				// re-applies the filter after every key release.
				filtro.setSearchText(txtBusca.getText().replace(",", "."));
				tvNotas.refresh();
			}
		});
		GridData gd_txtBusca = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// Preferred width of 350 pixels; with LEFT alignment the box keeps that width even though
		// its cell grabs extra space.
		gd_txtBusca.widthHint = 350;
		txtBusca.setLayoutData(gd_txtBusca);
		formToolkit.adapt(txtBusca, true, true);

		tvNotas = new TableViewer(frmNotasEmitidas.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvNotas.addDoubleClickListener(new IDoubleClickListener()
		{
			@Override
			public void doubleClick(DoubleClickEvent event)
			{
				IStructuredSelection selecao = (IStructuredSelection) tvNotas.getSelection();
				// A double-click on blank space gives an empty selection and does nothing; the
				// table has no MULTI style, so the first element is the only one.
				if(selecao.isEmpty())
					return;
				NotaFiscal nfe = (NotaFiscal) selecao.getFirstElement();
				EmitirNfeEditorInput input = new EmitirNfeEditorInput(nfe);
				openEditorNfe(input);
			}
		});
		tvNotas.addFilter(filtro);
		tableNotasEmitidas = tvNotas.getTable();
		tableNotasEmitidas.setToolTipText("D\u00EA um duplo clique para editar");
		// ArrayContentProvider makes one row per element of the findAll result; the provider must
		// be set before setInput.
		tvNotas.setContentProvider(ArrayContentProvider.getInstance());
		tvNotas.setInput(notaService.findAll());
		tableNotasEmitidas.setLinesVisible(true);
		tableNotasEmitidas.setHeaderVisible(true);
		tableNotasEmitidas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableNotasEmitidas);

		TableViewerColumn tvcSerie = new TableViewerColumn(tvNotas, SWT.NONE);
		tvcSerie.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				// Every label provider casts the row to NotaFiscal, which holds because the input
				// only ever comes from notaService.findAll.
				return ((NotaFiscal) element).getNotaFiscalId().getSerie().toString();
			}
		});
		TableColumn tblclmnSrie = tvcSerie.getColumn();
		tblclmnSrie.setWidth(71);
		tblclmnSrie.setText("S\u00E9rie");

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvNotas, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return ((NotaFiscal) element).getNotaFiscalId().getNumero().toString();
			}
		});
		TableColumn tbcCodigo = tvcCodigo.getColumn();
		tbcCodigo.setWidth(85);
		tbcCodigo.setText("C\u00F3digo");

		TableViewerColumn tvcCliente = new TableViewerColumn(tvNotas, SWT.NONE);
		tvcCliente.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return ((NotaFiscal) element).getDestinatario().getNomeFantasia();
			}

		});
		TableColumn tbcCliente = tvcCliente.getColumn();
		tbcCliente.setWidth(154);
		tbcCliente.setText("Cliente");

		TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvNotas, SWT.NONE);
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				NotaFiscal nf = NotaFiscal.class.cast(element);
				// A new formatter is made for each cell, in the default locale's date-time style.
				DateFormat formatter = DateFormat.getDateTimeInstance();
				return formatter.format(nf.getDataEmissao());
			}
		});
		TableColumn tbcDataEmissao = tvcDataEmissao.getColumn();
		tbcDataEmissao.setWidth(130);
		tbcDataEmissao.setText("Data de emiss\u00E3o");

		TableViewerColumn tvcChaveAcesso = new TableViewerColumn(tvNotas, SWT.NONE);
		tvcChaveAcesso.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return ((NotaFiscal) element).getChaveAcessoSemDV();
			}
		});
		TableColumn tbcChaveAcesso = tvcChaveAcesso.getColumn();
		tbcChaveAcesso.setWidth(280);
		tbcChaveAcesso.setText("Chave de acesso");

		TableViewerColumn tvValorNotaFiscal = new TableViewerColumn(tvNotas, SWT.NONE);
		tvValorNotaFiscal.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				NotaFiscal nf = NotaFiscal.class.cast(element);
				// Currency symbol and separators follow the default locale.
				NumberFormat formatter = NumberFormat.getCurrencyInstance();
				return formatter.format(nf.getValorTotal());
			}
		});
		TableColumn tblclmnValorNotaFiscal = tvValorNotaFiscal.getColumn();
		tblclmnValorNotaFiscal.setWidth(132);
		tblclmnValorNotaFiscal.setText("Valor da nota fiscal");

		// Context menu shown on right-click over the table.
		menu = new Menu(tableNotasEmitidas);
		tableNotasEmitidas.setMenu(menu);

		mntmNewItem = new MenuItem(menu, SWT.NONE);
		mntmNewItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				try
				{
					IStructuredSelection selecao = (IStructuredSelection) tvNotas.getSelection();
					if(selecao.isEmpty())
					{
						// Without a selection the user gets a warning and no dialog opens.
						NotifierHelper.notifyWarn("Atenção!", "Nenhuma nota selecionada");
						return;
					}
					NotaFiscal selecionada = (NotaFiscal) selecao.getFirstElement();
					// With numero 123, destinatario Loja A and total 10, this reads "Deseja
					// transmitir a nota 123 com destinatário Loja A no valor de " followed by 10
					// in the locale's currency format and "?".
					String quest = new StringBuilder("Deseja transmitir a nota ").append(selecionada.getNotaFiscalId().getNumero()).append(" ").append("com destinatário ").append(selecionada.getDestinatario().getNomeFantasia()).append(" ")
							.append("no valor de ").append(NumberFormat.getCurrencyInstance().format(selecionada.getValorTotalNota()))
							.append("?")
							.toString();
					MessageHelper.openConfirm(quest);
				}
				catch (Exception e2)
				{
					// Any failure while building the question is logged and shown in an error
					// dialog with the full stack trace.
					log.error(e2);
					MessageHelper.openErrorStatus("Ocorreu um erro", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
				}

			}
		});
		mntmNewItem.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/trasmitir16.png"));
		mntmNewItem.setText("Transmitir esta nota fiscal");

		frmNotasEmitidas.getToolBarManager().add(refreshAction);
		// Forcing the update makes the toolbar rebuild so the refresh button shows up.
		frmNotasEmitidas.getToolBarManager().update(true);

	}

	/**
	 * Opens the editor with this id for the given input, or activates it if the page already has
	 * one for an equal input; a PartInitException is printed, logged and shown to the user instead
	 * of propagating.
	 */
	protected void openEditorNfe(EmitirNfeEditorInput input)
	{
		try
		{
			getSite().getPage().openEditor(input, "br.com.velvonor.nfe.emitirNfeEditor");
		}
		catch (PartInitException e)
		{
			e.printStackTrace();
			log.error(e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de emissão de NF-e", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

	/**
	 * Reloads the table whenever the view gets focus.
	 */
	@Override
	public void setFocus()
	{
		// Reuses the refresh action, so every focus makes a full findAll call and resets the rows
		// to current data.
		refreshAction.run();
	}

}
