/*
 * Collects the corrections for a correction letter on a given Cte and validates them before the
 * dialog closes. The constructor creates the CartaCorrecaoCte and hands it to the service, and
 * every later step reads it back through service.getCartaCorrecaoCte(). The table shows that
 * letter's own correction list, so the add button (through a second dialog) and the Remover menu
 * item change the list directly and then call refresh to redraw it. On OK the whole letter is
 * validated, and the caller reads the result through getServico.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaCorrecaoCteService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.cce.CartaCorrecaoCte;
import br.com.velvonor.ecf.dominio.modelo.cte.cce.InformacaoCorrecao;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class EmitirCartaCorrecaoCteDialog extends VelvonorDialog {

	private TableViewer tvCorrecoes;

	/**
	 * Owns the letter being edited; it is set in the constructor, before any widget or validation
	 * reads it.
	 */
	private CartaCorrecaoCteService service = new CartaCorrecaoCteService();

	private Logger logger = Logger.getLogger(EmitirCartaCorrecaoCteDialog.class);

	/**
	 * The letter is linked to the Cte here, before createDialogArea runs, because the table input
	 * and the validation both reach it through this service instance.
	 */
	public EmitirCartaCorrecaoCteDialog(Cte cte) {
		CartaCorrecaoCte cartaCorrecaoCte = new CartaCorrecaoCte();
		cartaCorrecaoCte.setCte(cte);
		this.service.setCartaCorrecaoCte(cartaCorrecaoCte);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The parent container is reused, so the title area and buttons from VelvonorDialog stay
		// in place.
		Composite container = (Composite) super.createDialogArea(parent);

		Composite compositePesquisa = new Composite(container, SWT.NONE);
		compositePesquisa.setLayout(new GridLayout(2, false));
		compositePesquisa.setLayoutData(new GridData(GridData.FILL_BOTH));

		Button btnAdicionar = new Button(compositePesquisa, SWT.NONE);
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				adicionarInformacao();
			}
		});
		btnAdicionar.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAdicionar.setText("Adicionar");

		// Fills the second grid column beside the button, so the table starts on a new row where
		// its horizontal span of 2 covers both columns.
		new Label(compositePesquisa, SWT.NONE);

		tvCorrecoes = new TableViewer(compositePesquisa, SWT.BORDER | SWT.FULL_SELECTION);
		// ArrayContentProvider turns the collection set as input at the end of this method into
		// one row per element, and each column below casts its row to InformacaoCorrecao.
		tvCorrecoes.setContentProvider(ArrayContentProvider.getInstance());
		Table tableCorrecoes = tvCorrecoes.getTable();
		tableCorrecoes.setLinesVisible(true);
		tableCorrecoes.setHeaderVisible(true);
		tableCorrecoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		TableViewerColumn tvcGrupo = new TableViewerColumn(tvCorrecoes, SWT.NONE);
		tvcGrupo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				InformacaoCorrecao informacao = (InformacaoCorrecao) element;
				return informacao.getGrupoAlterado().getDescricao();
			}
		});
		TableColumn tblclmnGrupo = tvcGrupo.getColumn();
		tblclmnGrupo.setWidth(140);
		tblclmnGrupo.setText("Grupo alterado");

		TableViewerColumn tvcCampo = new TableViewerColumn(tvCorrecoes, SWT.NONE);
		tvcCampo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				InformacaoCorrecao informacao = (InformacaoCorrecao) element;
				return informacao.getCampoAlterado().getDescricao();
			}
		});
		TableColumn tblclmnCampoAlterado = tvcCampo.getColumn();
		tblclmnCampoAlterado.setWidth(140);
		tblclmnCampoAlterado.setText("Campo alterado");

		TableViewerColumn tvcValor = new TableViewerColumn(tvCorrecoes, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				InformacaoCorrecao informacao = (InformacaoCorrecao) element;
				return informacao.getValorAlterado();
			}
		});
		TableColumn tblclmnValorAlterado = tvcValor.getColumn();
		tblclmnValorAlterado.setWidth(172);
		tblclmnValorAlterado.setText("Valor alterado");

		TableViewerColumn tvcNumero = new TableViewerColumn(tvCorrecoes, SWT.NONE);
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				InformacaoCorrecao informacao = (InformacaoCorrecao) element;
			// The item number is optional: a null value shows as an empty cell instead of the text
			// "null".
			return (informacao.getNumeroItemAlterado() != null) ? String.valueOf(informacao.getNumeroItemAlterado()) : "";
			}
		});
		TableColumn tblclmnNmeroDoItem = tvcNumero.getColumn();
		tblclmnNmeroDoItem.setWidth(110);
		tblclmnNmeroDoItem.setText("Número do item");
		
		// Right-click menu on the table; its one entry removes the selected row.
		Menu menu = new Menu(tableCorrecoes);
		tableCorrecoes.setMenu(menu);

		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				InformacaoCorrecao selecionada = (InformacaoCorrecao) SelectionHelper.getObject(tvCorrecoes.getSelection());
				// When the helper yields null, nothing is removed; otherwise the row is taken out
				// of the same list the viewer displays, so refresh alone drops it from the table.
				if (selecionada != null) {
					service.getCartaCorrecaoCte().getCorrecoes().remove(selecionada);
					tvCorrecoes.refresh();
				}
			}
		});
		mntmRemover.setText("Remover");


		// The input is the letter's own list, not a copy made here, which is why adding and
		// removing only need refresh afterwards.
		tvCorrecoes.setInput(service.getCartaCorrecaoCte().getCorrecoes());
		return container;
	}

	/**
	 * Opens the add dialog; only an OK_ID result is used, so Cancel leaves the list unchanged.
	 */
	protected void adicionarInformacao() {
		AdicionarInformacaoCorrecaoDialog dialog = new AdicionarInformacaoCorrecaoDialog();
		if (dialog.open() == IDialogConstants.OK_ID) {
			InformacaoCorrecao informacao = dialog.getInformacaoCorrecao();
			// Sets the back-reference before adding, so each stored correction points at the
			// letter that holds it.
			informacao.setCartaCorrecao(service.getCartaCorrecaoCte());
			service.getCartaCorrecaoCte().getCorrecoes().add(informacao);
			tvCorrecoes.refresh();
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(620, 380);
	}

	/**
	 * Validation runs on the whole letter, including its corrections. A ValidationException shows
	 * its message in the title area and returns early, so the dialog stays open for the user to
	 * fix the entries; other exceptions are logged and shown in an error status box with the stack
	 * trace.
	 */
	@Override
	protected void okPressed() {
		try {
			ValidatorHelper.validar(service.getCartaCorrecaoCte());
		} catch (ValidationException e) {
			setErrorMessage(e.getMessage());
			return;
		} catch (Exception e) {
			logger.error("Erro ao salvar a carta de correção", e);
			MessageHelper.openErrorStatus("Ocorreu um erro", e.toString(), ExceptionHelper.getStackTrace(e));
		}
		super.okPressed();
	}

	/**
	 * Gives the caller the service whose letter holds the Cte and the corrections entered here.
	 */
	public CartaCorrecaoCteService getServico() {
		return this.service;
	}

	@Override
	public String getTitleDialog() {
		return "Carta de correção";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o que deseja corrigir com esta carta de correção";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
