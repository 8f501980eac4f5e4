/*
 * Shows, read-only, the result of a status lookup for one fiscal document of one of three kinds.
 * Each constructor stores one lookup result and sets the title and message that the dialog getters
 * return. createDialogArea builds a grid of non-editable text fields plus a titled section for the
 * reason text, then calls preencheCampos. preencheCampos sends the stored result to the overload
 * for its type. Every overload fills the key, status code, reason and environment, but fills the
 * receipt date and protocol number only when CodigoRetornoHelper counts the status as authorized
 * or denied; otherwise both show the "Não disponível." placeholder.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetConsSitMDFe;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetConsSitCTe;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoSituacaoNota;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ConsultaStatusDialog extends VelvonorDialog {

	/**
	 * Toolkit on the default display; used here only to build the reason section and its client
	 * composite.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtChaveDeAcesso;
	private Text txtCodigoStatus;
	private Text txtMotivo;
	private Text txtData;
	private Text txtNumProtocolo;
	private Text txtAmbiente;
	/**
	 * Each constructor sets exactly one of these three results and leaves the other two null,
	 * which is how preencheCampos picks the overload to run.
	 */
	private IRetornoSituacaoNota retornoNfe;
	private TRetConsSitCTe retornoCte;
	private TRetConsSitMDFe retornoMdfe;
	/**
	 * Placeholder shown when a key, date or protocol cannot be taken from the result.
	 */
	private String naoDisponivel = "Não disponível.";
	/**
	 * Every shown constructor overwrites this title and the message below, so getTitleDialog and
	 * getMessageDialog return the per-document text.
	 */
	private String titulo = "Status do documento fiscal";
	private String mensagem = "Retorno da consulta de status do documento fiscal";

	/**
	 * Create the dialog
	 * 
	 * @param ret
	 */
	public ConsultaStatusDialog(final IRetornoSituacaoNota ret) {
		this.retornoNfe = ret;
		this.titulo = "Status da Nota Fiscal";
		this.mensagem =
				"Retorno da consulta de status da nota fiscal";
	}

	public ConsultaStatusDialog(final TRetConsSitCTe ret) {
		this.retornoCte = ret;
		this.titulo = "Status do Conhecimento de Transporte";
		this.mensagem =
				"Retorno da consulta de status do conhecimento de transporte";
	}

	public ConsultaStatusDialog(final TRetConsSitMDFe ret) {
		this.retornoMdfe = ret;
		this.titulo = "Status do Manifesto de Documentos Fiscais";
		this.mensagem =
				"Retorno da consulta de status do manifesto de documentos fiscais";
	}

	/**
	 * Create contents of the dialog
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		final Composite container = new Composite(area, SWT.NONE);
		// Three columns: the label sits in the first and each text field spans the other two.
		container.setLayout(new GridLayout(3, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Label lblChaveDeAcesso = new Label(container, SWT.NONE);
		lblChaveDeAcesso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblChaveDeAcesso.setText("Chave de acesso");

		txtChaveDeAcesso = new Text(container, SWT.BORDER);
		txtChaveDeAcesso.setEditable(false);
		// Only the key and status code fields grab extra horizontal space; the others keep their
		// preferred width.
		txtChaveDeAcesso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		final Label lblData = new Label(container, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblData.setText("Data de recebimento");

		txtData = new Text(container, SWT.BORDER);
		txtData.setEditable(false);
		txtData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		final Label lblNmeroDoProtocolo = new Label(container, SWT.NONE);
		lblNmeroDoProtocolo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNmeroDoProtocolo.setText("Número do protocolo");

		txtNumProtocolo = new Text(container, SWT.BORDER);
		txtNumProtocolo.setEditable(false);
		txtNumProtocolo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		final Label lblAmbiente = new Label(container, SWT.NONE);
		lblAmbiente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAmbiente.setText("Ambiente");

		txtAmbiente = new Text(container, SWT.BORDER);
		txtAmbiente.setEditable(false);
		txtAmbiente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		final Label lblCodigoStatus = new Label(container, SWT.NONE);
		lblCodigoStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCodigoStatus.setText("Código do status");

		txtCodigoStatus = new Text(container, SWT.BORDER);
		txtCodigoStatus.setEditable(false);
		txtCodigoStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// A section with a title bar holds the reason text and fills the remaining space in both
		// directions, so a long reason gets most of the room.
		final Section sctnMotivo = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnMotivo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(sctnMotivo);
		sctnMotivo.setText("Motivo (retorno da receita)");

		final Composite composite = formToolkit.createComposite(sctnMotivo, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnMotivo.setClient(composite);
		composite.setLayout(new GridLayout(1, false));

		// WRAP with MULTI lets long reason messages break across lines instead of scrolling
		// sideways.
		txtMotivo = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		txtMotivo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		txtMotivo.setEditable(false);

		// Must run after every Text field above exists, because the overloads call setText on all
		// of them.
		preencheCampos();

		return area;
	}

	private void preencheCampos() {
		// The constructors set only one result, so exactly one of these three branches runs.
		if (retornoNfe != null) {
			preencheCampos(retornoNfe);
		}
		if (retornoCte != null) {
			preencheCampos(retornoCte);
		}
		if (retornoMdfe != null) {
			preencheCampos(retornoMdfe);
		}
	}

	/**
	 * The environment code is turned into a readable description through AmbienteEnum. Even for an
	 * authorized or denied status, the date falls back to the placeholder when the result has no
	 * receipt date.
	 */
	private void preencheCampos(final IRetornoSituacaoNota retornoConsulta) {
		txtChaveDeAcesso.setText(retornoConsulta.getChaveAcesso());
		txtCodigoStatus.setText(retornoConsulta.getCodigoRetorno());
		txtMotivo.setText(retornoConsulta.getMensagemRetorno());
		txtAmbiente.setText(AmbienteEnum.findAmbienteByCodigo(retornoConsulta.getAmbiente())
				.getDescricao());
		if (CodigoRetornoHelper.isAutorizado(retornoConsulta.getCodigoRetorno())
				|| CodigoRetornoHelper.isDenegado(retornoConsulta.getCodigoRetorno())) {
			txtData.setText(retornoConsulta.getDataRecebimento() == null ? naoDisponivel
					: FormatterHelper.formatDateHour(retornoConsulta.getDataRecebimento()));
			txtNumProtocolo.setText(retornoConsulta.getNumeroProtocolo());
		} else {
			txtData.setText(naoDisponivel);
			txtNumProtocolo.setText(naoDisponivel);
		}
	}

	private void preencheCampos(final TRetConsSitCTe retornoConsulta) {
		// The access key is read from the protocol info, so a response without a protocol shows
		// the placeholder instead.
		txtChaveDeAcesso.setText(retornoConsulta.getProtCTe() == null ? naoDisponivel : retornoConsulta.getProtCTe().getInfProt().getChCTe());
		txtCodigoStatus.setText(retornoConsulta.getCStat());
		// When cStat is "101" the server's reason text is replaced by a fixed CT-e cancellation
		// message; any other code shows xMotivo unchanged.
		txtMotivo.setText(retornoConsulta.getCStat().equals("101") ? "Cancelamento de CT-e homologado" : retornoConsulta.getXMotivo());
		txtAmbiente.setText(AmbienteConhecimentoTransporteEnum.findAmbienteByCodigo(retornoConsulta.getTpAmb()).getDescricao());
		if (CodigoRetornoHelper.isAutorizado(retornoConsulta.getCStat())
				|| CodigoRetornoHelper.isDenegado(retornoConsulta.getCStat())) {
			// The receipt timestamp is converted from an XML calendar to a GregorianCalendar and
			// then a Date before FormatterHelper formats it.
			txtData.setText(retornoConsulta.getProtCTe() == null ? naoDisponivel : FormatterHelper.formatDateHour(retornoConsulta.getProtCTe().getInfProt().getDhRecbto().toGregorianCalendar().getTime()));
			txtNumProtocolo.setText(retornoConsulta.getProtCTe().getInfProt()
					.getNProt());
		} else {
			txtData.setText(naoDisponivel);
			txtNumProtocolo.setText(naoDisponivel);
		}
	}

	private void preencheCampos(final TRetConsSitMDFe retornoConsulta) {
		// As with CT-e, the MDF-e key comes from the protocol info, and a missing protocol gives
		// the placeholder.
		txtChaveDeAcesso.setText(retornoConsulta.getProtMDFe() == null ? naoDisponivel : retornoConsulta.getProtMDFe().getInfProt()
				.getChMDFe());
		txtCodigoStatus.setText(retornoConsulta.getCStat());
		// Unlike the CT-e overload, the MDF-e reason is always shown as the server sent it.
		txtMotivo.setText(retornoConsulta.getXMotivo());
		txtAmbiente.setText(AmbienteManifestoEnum.findAmbienteByCodigo(
				retornoConsulta.getTpAmb()).getDescricao());
		if (CodigoRetornoHelper.isAutorizado(retornoConsulta.getCStat())
				|| CodigoRetornoHelper.isDenegado(retornoConsulta.getCStat())) {
			txtData.setText(retornoConsulta.getProtMDFe() == null ? naoDisponivel : FormatterHelper.formatDateHour(retornoConsulta.getProtMDFe().getInfProt().getDhRecbto().toGregorianCalendar().getTime()));
			txtNumProtocolo.setText(retornoConsulta.getProtMDFe().getInfProt()
					.getNProt());
		} else {
			txtData.setText(naoDisponivel);
			txtNumProtocolo.setText(naoDisponivel);
		}
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 482 by 450 pixels.
		return new Point(482, 450);
	}

	@Override
	public String getTitleDialog() {
		return this.titulo;
	}

	@Override
	public String getMessageDialog() {
		return this.mensagem;
	}

	@Override
	public Image getImageDialog() {
		// The dialog icon is loaded through ImageCache by its resource path.
		return ImageCache.getImage("funcoes/aboutFlag48.png");
	}
}
