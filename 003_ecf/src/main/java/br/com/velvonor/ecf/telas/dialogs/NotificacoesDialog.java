/*
 * Lists the caller's objects in a one-column table under a message and lets the user pick one.
 * "Visualizar" (OK) saves the selected element into object, which callers read with getObject
 * after the dialog closes; "Fechar" cancels. A timer set in createDialogArea closes the shell
 * after 8000 ms, just as NotificacaoDialog does. Each row's text comes from the element's
 * toString.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

public class NotificacoesDialog extends VelvonorDialog {

	private String titulo = "Notificação do Sistema";
	private String mensagem = "";
	private Object object;
	/**
	 * Replaced by the constructor argument; ArrayContentProvider returns no elements for a null
	 * input, so a null list shows an empty table.
	 */
	private List<Object> lista = Lists.newArrayList();
	private TableViewer tvNotificacoes;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Create the dialog.
	 * 
	 * @param objects
	 */
	public NotificacoesDialog(String messageTitulo, String tituloDialog, List<Object> objects) {
		// No explicit super call here, so the no-argument VelvonorDialog constructor runs, unlike
		// super(false) in the other notification dialogs.
		setShellStyle(SWT.BORDER);
		this.mensagem = messageTitulo;
		this.titulo = tituloDialog;
		this.lista = objects;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));

		final Label lblMensagem = new Label(container, SWT.SHADOW_NONE);
		GridData gdLblMensagem = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		// Reserves a fixed height for the message above the table.
		gdLblMensagem.heightHint = 37;
		lblMensagem.setLayoutData(gdLblMensagem);
		lblMensagem.setText(mensagem);
		formToolkit.adapt(lblMensagem, true, true);

		// The table lives inside a scrolled composite; with both expand flags set and the minimum
		// size from setMinSize, scrollbars appear when the table's preferred size is bigger than
		// the visible area.
		final ScrolledComposite scrolledComposite = new ScrolledComposite(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		tvNotificacoes = new TableViewer(scrolledComposite, SWT.BORDER | SWT.FULL_SELECTION);
		tvNotificacoes.setContentProvider(ArrayContentProvider.getInstance());
		final Table tableNotificacoes = tvNotificacoes.getTable();

		final TableViewerColumn tvcObject = new TableViewerColumn(tvNotificacoes, SWT.NONE);
		tvcObject.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// A null element in the list would throw here, because toString is called on it
				// directly.
				return element.toString();
			}
		});
		final TableColumn tblclmnObjetos = tvcObject.getColumn();
		tblclmnObjetos.setMoveable(true);
		// 600 pixels is wider than the 470-pixel dialog, so the column scrolls horizontally.
		tblclmnObjetos.setWidth(600);
		tblclmnObjetos.setText("Objects");

		scrolledComposite.setContent(tableNotificacoes);
		scrolledComposite.setMinSize(tableNotificacoes.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		tvNotificacoes.setInput(lista);
		tvNotificacoes.refresh();
		// Selects the first row so OK works without a click; for an empty list, SWT ignores the
		// out-of-range index and nothing is selected.
		tableNotificacoes.select(0);

		startTimer(container.getShell());

		// JFace builds the dialog area before the button bar, so these labels and images are set
		// before the buttons exist.
		setTextoOk("Visualizar");
		setImagemOk(ResourceManager.getPluginImage("redo/redo16.png"));
		setTextoCancelar("Fechar");
		setImagemCancel(ImageEnum.ICONE_REMOVER.getImage());
		return container;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void okPressed() {
		// The selection is read before super.okPressed closes the dialog, because the viewer is
		// gone after that.
		object = SelectionHelper.getObject(tvNotificacoes.getSelection());
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		close();
		super.cancelPressed();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(470, 320);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configureShell(Shell newShell) {
		// The shell text is a fixed string, while getTitleDialog separately returns the caller's
		// titulo.
		newShell.setText("Notificação do Sistema");
		super.configureShell(newShell);
	}

	private static void startTimer(final Shell shell) {
		Runnable run;
		run = new Runnable() {
			public void run() {
				try {
					if (shell == null || shell.isDisposed()) {
						return;
					}
					shell.close();
				} catch (Exception err) {
					Logger.getLogger(NotificacaoDialog.class).error(err);
				}
			}
		};
		Display.getDefault().timerExec(getDiplayTime(), run);
	}

	private static int getDiplayTime() {
		// 8000 ms, as in NotificacaoDialog.
		return 8000;
	}

	/**
	 * Stays null unless OK was pressed; cancel and the timer both leave it unset.
	 */
	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTitleDialog() {
		return titulo;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessageDialog() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("funcoes/aboutFlag48.png");
	}
}
