/*
 * Lists digital certificates in a filterable table, colors rows by how close each certificate is
 * to expiry, and lets the user add, edit or delete certificates. A search box feeds
 * CertificadoDigitalFilter, which the viewer applies on each refresh, while the refresh action
 * reloads all certificates from CertificadoDigitalService. Deletion removes the record through the
 * service and then tries to delete the certificate file and the keystore file under the user's
 * home, logging any file it cannot remove. The actions are created in the constructor, but the
 * refresh action dereferences the table viewer, so it may run only after createPartControl has
 * built it.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.CertificadoDigitalService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.telas.dialogs.CertificadoDigitalDialog;
import br.com.velvonor.ecf.telas.filtros.CertificadoDigitalFilter;

import java.io.File;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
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
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class CertificadosDigitaisView extends ViewPart {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtBusca;

	/**
	 * Shared service: findAll fills the table, and deletion sets the certificate on the service
	 * before calling delete.
	 */
	private CertificadoDigitalService certificadoService = new CertificadoDigitalService();

	private Action actionAtualizar;
	private TableViewer tvCertificados;
	private Action novoAction;
	/**
	 * One filter instance is both added to the viewer and updated with the search text, so each
	 * refresh filters the rows with the latest text.
	 */
	private CertificadoDigitalFilter filtro = new CertificadoDigitalFilter();

	private Logger log = Logger.getLogger(CertificadosDigitaisView.class);

	public CertificadosDigitaisView() {
		createActions();
	}

	private void createActions() {
		// Reloads every certificate. tvCertificados has no null check here, so this must not run
		// before createPartControl.
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				tvCertificados.setInput(certificadoService.findAll());
				tvCertificados.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		novoAction = new Action("Adicionar certificado") {
			@Override
			public void run() {
				// The table is reloaded only when the dialog returns OK.
				CertificadoDigitalDialog dialog = new CertificadoDigitalDialog();
				if (dialog.open() == Window.OK)
					actionAtualizar.run();
			}
		};
		novoAction.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmNewForm = formToolkit.createForm(parent);
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setImage(ResourceManager.getPluginImage("certificados/cert32.png"));
		frmNewForm.setText("Certificados digitais");
		// Two-column grid: the Buscar label and the search box share the first row, and the table
		// spans both columns below them.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblFiltro = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtBusca = formToolkit.createText(frmNewForm.getBody(), "New Text", SWT.NONE);

		// Each key release copies the whole text into the filter and refreshes the viewer. The
		// refresh applies the viewer's filters again over the rows already loaded and does not
		// call the service.
		txtBusca.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtBusca.getText());
				tvCertificados.refresh();
			}
		});
		// Clears the text set when the box was created, and setMessage then shows its hint while
		// the box is empty. Setting the text from code fires no key event, so the filter is not
		// changed here.
		txtBusca.setText("");
		txtBusca.setMessage("Filtro...");
		
		GridData gdtxtBusca = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtBusca.widthHint = 350;
		
		txtBusca.setLayoutData(gdtxtBusca);

		tvCertificados = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		// Double-click opens the edit dialog for the first selected certificate. No reload follows
		// here, unlike the Atualizar certificado menu entry.
		tvCertificados.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selecao = ((IStructuredSelection) event.getSelection());
				if (selecao.isEmpty()) {
					return;
				}
				
				CertificadoDigitalDialog editar = new CertificadoDigitalDialog((CertificadoDigital) selecao.getFirstElement());
				editar.open();
			}
		});
		Table tbCertificados = tvCertificados.getTable();
		tbCertificados.setLinesVisible(true);
		tbCertificados.setHeaderVisible(true);
		tbCertificados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tbCertificados);
		// ArrayContentProvider turns the list from setInput into rows, and the filter added next
		// hides rows that do not match the search text.
		tvCertificados.setContentProvider(ArrayContentProvider.getInstance());
		tvCertificados.addFilter(filtro);

		TableViewerColumn tvcEmpresa = new TableViewerColumn(tvCertificados, SWT.NONE);
		// The company, file and validity columns use getColorCertificado for their text color,
		// while the path column keeps the default color.
		tvcEmpresa.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((CertificadoDigital) element).getEmpresa().getNomeFantasia();
			}

			public Color getForeground(Object element) {
				return getColorCertificado(element);
			};
		});
		TableColumn tbcEmpresa = tvcEmpresa.getColumn();
		tbcEmpresa.setWidth(211);
		tbcEmpresa.setText("Empresa");

		TableViewerColumn tvcArquivo = new TableViewerColumn(tvCertificados, SWT.NONE);
		tvcArquivo.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((CertificadoDigital) element).getNomeArquivo();
			}

			public Color getForeground(Object element) {
				return getColorCertificado(element);
			};
		});
		TableColumn tbcArquivo = tvcArquivo.getColumn();
		tbcArquivo.setWidth(178);
		tbcArquivo.setText("Arquivo");

		// Context menu with two entries: one deletes through excluirCertificado, and the other
		// edits the first selected certificate and then reloads the table.
		Menu menu = new Menu(tbCertificados);
		tbCertificados.setMenu(menu);

		MenuItem mntmEditarCertificado = new MenuItem(menu, SWT.NONE);
		mntmEditarCertificado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				excluirCertificado();
			}
		});
		mntmEditarCertificado.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmEditarCertificado.setText("Excluir certificado");

		MenuItem mntmAtualizarCertificado = new MenuItem(menu, SWT.NONE);
		mntmAtualizarCertificado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = ((IStructuredSelection) tvCertificados.getSelection());
				if (selecao.isEmpty()) {
					return;
				}
				
				CertificadoDigitalDialog editar = new CertificadoDigitalDialog((CertificadoDigital) selecao.getFirstElement());
				editar.open();
				// The reload runs whatever the dialog returns, so the rows show the stored state
				// after either an edit or a cancel.
				actionAtualizar.run();
			}
		});
		mntmAtualizarCertificado.setImage(ImageEnum.ICONE_RECARREGAR.getImage());
		mntmAtualizarCertificado.setText("Atualizar certificado");

		TableViewerColumn tvcValidade = new TableViewerColumn(tvCertificados, SWT.NONE);
		// The validity text comes from FormatterHelper, and the same date drives the color from
		// getColorCertificado.
		tvcValidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.format(((CertificadoDigital) element).getValidade());
			}
			
			public Color getForeground(Object element) {
				return getColorCertificado(element);
			};
		});
		TableColumn tblclmnValidade = tvcValidade.getColumn();
		tblclmnValidade.setWidth(136);
		tblclmnValidade.setText("Validade");

		TableViewerColumn tvcCaminho = new TableViewerColumn(tvCertificados, SWT.NONE);
		tvcCaminho.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// A null path shows as blank.
				return ((CertificadoDigital) element).getCaminho() != null ? ((CertificadoDigital) element).getCaminho() : "";
			}
		});
		TableColumn tblclmnCaminho = tvcCaminho.getColumn();
		tblclmnCaminho.setWidth(275);
		tblclmnCaminho.setText("Caminho");

		// update(true) rebuilds the toolbar so the refresh and add actions appear.
		frmNewForm.getToolBarManager().add(actionAtualizar);
		frmNewForm.getToolBarManager().add(novoAction);
		frmNewForm.getToolBarManager().update(true);
	}

	/**
	 * Removes the database record, then deletes the certificate file and its keystore from the nfe
	 * folder under the user's home.
	 */
	protected void excluirCertificado() {
		// With nothing selected, the user is told to pick a certificate and nothing is deleted.
		IStructuredSelection selecao = ((IStructuredSelection) tvCertificados.getSelection());
		if (selecao.isEmpty()) {
			MessageHelper.openInformation("Selecione um certificado");
		} else {
			String pergunta = "Tem certeza que deseja excluir o certificado?";
			if (MessageHelper.openQuestionYesNo(pergunta) == IDialogConstants.YES_ID) {
				try {
					CertificadoDigital certificado = (CertificadoDigital) selecao.getFirstElement();

					// Apagando o certificado digital da base de dados
					certificadoService.setCertificado(certificado);
					// The database delete comes first. If it throws, the catch below reports the
					// error, and neither file is touched nor the table reloaded.
					certificadoService.delete();

					// Apagando o arquivo de certificado
					String arquivo = certificado.getNomeArquivo();
					// The files are kept in .velvonor/nfe under the user.home system property and
					// are named by the certificate's stored file names.
					File f = new File(System.getProperty("user.home") + "/.velvonor/nfe/" + arquivo);

					// File.delete returns false instead of throwing when the file cannot be
					// removed, so a leftover file is only logged and the deletion still counts as
					// done.
					if (!f.delete()) {
						log.warn("Não pude deletar o arquivo " + f);
					}

					// Apagando o arquivo de keystore
					String arquivoKey = certificado.getNomeArquivoKeyStore();
					File fk = new File(System.getProperty("user.home") + "/.velvonor/nfe/" + arquivoKey);

					if (!fk.delete()) {
						log.warn("Não pude deletar o arquivo " + fk);
					}

					// The reload and the success notice run only when every step above ended
					// without an exception.
					actionAtualizar.run();
					NotifierHelper.notifySuccess("Excluído com sucesso", "O certificado digital foi excluído com sucesso!");

				} catch (Exception e1) {
					// Any exception from the service or file steps is logged with its stack trace
					// and shown to the user with its message.
					log.error("Erro ao excluir o certificado digital: " + e1.getMessage(), e1);
					MessageHelper.openInformation("Erro ao excluir o certificado digital: " + e1.getMessage());
				}
			}
		}
	}

	@Override
	public void setFocus() {
		// Runs the reload synchronously each time the view gets focus, so the list is fetched
		// again from the service on every activation.
		actionAtualizar.run();
	}
	
	/**
	 * Pega a cor de advertência na proximidade de uma data de validade de um
	 * certificado digital
	 * 
	 * @param element
	 *            do tipo {@link CertificadoDigital}
	 * @return cor do texto, ou null se a validade estiver distante
	 */
	private Color getColorCertificado(Object element) {
		CertificadoDigital cert = (CertificadoDigital) element;

		// Both dates become Calendar instances so their millisecond values can be compared. hoje
		// is the current moment, not midnight.
		Calendar validade = Calendar.getInstance();
		validade.setTime(cert.getValidade());

		Calendar hoje = Calendar.getInstance();

		long dif = validade.getTimeInMillis() - hoje.getTimeInMillis();
		// The number of milliseconds in a day, 86,400,000, fits in an int. Because the dividend is
		// long, the division yields a long.
		int tempoDia = 1000 * 24 * 60 * 60;
		// Integer division truncates toward zero: 30.9 days gives 30 and 4.9 days gives 4. An
		// expiry less than a day in the past also gives 0, the same as one less than a day ahead.
		long diasDiferenca = dif / tempoDia;

		// The colors fall into three bands: more than 30 whole days keeps the default color
		// (null), 5 to 30 days is dark yellow, and fewer than 5, including any expired
		// certificate, is red. For example, 31 days left keeps the default color, 5 days left is
		// yellow, and 4 days left is red.
		if (diasDiferenca > 30) {
			return null;
		} else if (diasDiferenca <= 30 && diasDiferenca >= 5) {
			return SWTResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
		} else {
			return SWTResourceManager.getColor(SWT.COLOR_RED);
		}
	}
}
