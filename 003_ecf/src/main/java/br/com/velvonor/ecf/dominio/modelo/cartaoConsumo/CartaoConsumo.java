/*
 * JPA entity for a consumption card identified by an internal number or an external code, tied to
 * an Empresa and, while in use, to a ContaGourmet. getEmUso checks that link and drives the status
 * text, the SWT colour and the icon the screens show. Cards are compared by database id, and four
 * fields are marked for Jackson serialization.
 */
package br.com.velvonor.ecf.dominio.modelo.cartaoConsumo;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

@Entity
public class CartaoConsumo implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean ativo = true;

	@ManyToOne
	private ContaGourmet contaGourmet;

	@JsonProperty
	private String descricaoCartao;

	/**
	 * Filled at construction from EmpresaHelper.getEmpresaLogada().
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@JsonProperty
	private String numeroExterno;

	@JsonProperty
	private Long numeroInterno;

	private String observacao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public ContaGourmet getContaGourmet() {
		return contaGourmet;
	}

	public void setContaGourmet(ContaGourmet contaGourmet) {
		this.contaGourmet = contaGourmet;
	}

	public String getDescricaoCartao() {
		return descricaoCartao;
	}

	public void setDescricaoCartao(String descricaoCartao) {
		this.descricaoCartao = descricaoCartao;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	/**
	 * The card's number as the screens show it: the internal number, or the bar code when the card
	 * has none.
	 */
	public String getNumero() {
		// For example, numeroInterno 15 gives "15" whatever numeroExterno holds; with
		// numeroInterno null it returns numeroExterno, which may itself be null.
		return numeroInterno != null ? numeroInterno.toString() : numeroExterno;
	}

	public String getNumeroExterno() {
		return numeroExterno;
	}

	public void setNumeroExterno(String numeroExterno) {
		this.numeroExterno = numeroExterno;
	}

	public Long getNumeroInterno() {
		return numeroInterno;
	}

	public void setNumeroInterno(Long numeroInterno) {
		this.numeroInterno = numeroInterno;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	/**
	 * A card is in use while a consumption account is open on it.
	 */
	public boolean getEmUso() {
		return contaGourmet != null;
	}

	public String getStatusCartao() {
		// Returns "Em uso" while a ContaGourmet is set and "Livre" otherwise.
		return getEmUso() ? "Em uso" : "Livre";
	}

	public Color getColorStatusCartao() {
		// Display.getCurrent() is null off the SWT user-interface thread, so this must run on that
		// thread or it throws NullPointerException; system colours belong to the Display and must
		// not be disposed.
		return Display.getCurrent().getSystemColor(getEmUso() ? SWT.COLOR_RED : SWT.COLOR_DARK_GREEN);
	}

	public Image getImagemStatusCartao() {
		// Picks one of two image paths by getEmUso and leaves the loading to ImageCache.
		return ImageCache.getImage(getEmUso() ? "mesa/food32.png" : "funcoes/check32.png");
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// Unsaved cards hash to 0 and take their id's hash after saving, so a card kept in a hash
		// set across its first save is no longer found there.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Two cards with null ids are equal only as the same object; otherwise equal ids mean
		// equal cards, even across separate loads.
		return id != null && id.equals(((CartaoConsumo) obj).id);
	}
}
