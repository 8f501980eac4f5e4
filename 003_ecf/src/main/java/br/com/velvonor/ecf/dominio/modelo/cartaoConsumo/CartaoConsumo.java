package br.com.velvonor.ecf.dominio.modelo.cartaoConsumo;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

@Entity
public class CartaoConsumo implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean ativo;

	@ManyToOne
	private CartaoConsumo cartaoConsumo;

	private Color colorStatusCartao;

	@ManyToOne
	private ContaGourmet contaGourmet;

	private String descricaoCartao;

	private boolean emUso;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private Image imagemStatusCartao;

	private Long numero;

	private String numeroExterno;

	private Long numeroInterno;

	private String observacao;

	@Enumerated(EnumType.STRING)
	private Status status;

	private String statusCartao;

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

	public CartaoConsumo getCartaoConsumo() {
		return cartaoConsumo;
	}

	public void setCartaoConsumo(CartaoConsumo cartaoConsumo) {
		this.cartaoConsumo = cartaoConsumo;
	}

	public Color getColorStatusCartao() {
		return colorStatusCartao;
	}

	public void setColorStatusCartao(Color colorStatusCartao) {
		this.colorStatusCartao = colorStatusCartao;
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

	public boolean getEmUso() {
		return emUso;
	}

	public void setEmUso(boolean emUso) {
		this.emUso = emUso;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Image getImagemStatusCartao() {
		return imagemStatusCartao;
	}

	public void setImagemStatusCartao(Image imagemStatusCartao) {
		this.imagemStatusCartao = imagemStatusCartao;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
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

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getStatusCartao() {
		return statusCartao;
	}

	public void setStatusCartao(String statusCartao) {
		this.statusCartao = statusCartao;
	}
}
