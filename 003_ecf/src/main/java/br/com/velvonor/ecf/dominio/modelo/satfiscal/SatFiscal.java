/*
 * Maps one SAT fiscal device registered for a company to a JPA entity. It holds the maker, model,
 * serial number, activation code, AC signature, mode, certificate type, test-environment
 * identifiers, DLL options, an embedded network configuration and an embedded log. Field
 * initializers supply the defaults, including the company taken from EmpresaHelper when the object
 * is constructed. Identity for equals and hashCode rests only on the generated id. EclipseLink
 * applies SatFiscalCustomizer to the mapping and creates indexes that back lookups by serial
 * number and activation code.
 */
package br.com.velvonor.ecf.dominio.modelo.satfiscal;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.FabricanteSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ModeloSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ModoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.TipoCertificadoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.TipoEquipamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.SatFiscalCustomizer;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Declares three indexes: one on numeroSerie, one on codigoAtivacao, and a composite on
 * fabricante, modelo and numeroSerie. None of them is declared unique.
 */
@Entity
@Table(schema = "ecf")
@Customizer(SatFiscalCustomizer.class)
@Indexes({@Index(name = "idx_num_serie_sat", columnNames = { "numeroSerie" }), @Index(name = "idx_codigo_ativacao_sat", columnNames = { "codigoAtivacao" }),
	@Index(name = "id_sat_fiscal", columnNames = { "fabricante", "modelo", "numeroSerie" })})
public class SatFiscal implements Serializable {

	private static final long serialVersionUID = -5271435603846840166L;

	// With IDENTITY generation the id stays null until the insert is flushed, and equals and
	// hashCode depend on it.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	// The DDL default 'PRODUCAO' matches the field initializer, so rows inserted outside JPA get
	// the same mode.
	@Enumerated(EnumType.STRING)
	@NotNull(message = "O modo deve ser preenchido.")
	@Column(columnDefinition = "VARCHAR default 'PRODUCAO'")
	private ModoSATEnum modoSat = ModoSATEnum.PRODUCAO;
	
	@Enumerated(EnumType.STRING)
	@NotNull(message = "O tipo de equipamento deve ser preenchido.")
	@Column(columnDefinition = "VARCHAR default 'NORMAL'")
	private TipoEquipamentoEnum tipoEquipamento = TipoEquipamentoEnum.NORMAL;
	
	// The column holds up to 344 characters. @NotEmpty rejects null and "" but accepts whitespace,
	// unlike the @NotBlank checks on modelo and numeroSerie.
	@Column(length=344)
	@NotEmpty(message = "A assinatura do sistema deve ser preenchido. Solicite ao suporte a assinatura!")
	private String assinaturaAc;
	
	@Enumerated(value = EnumType.STRING)
	@NotNull(message = "O fabricante do equipamento SAT deve ser preenchido.")
	private FabricanteSATEnum fabricante = FabricanteSATEnum.EMULADOR;
	
	// The free-text model is required, while the modeloSat enum beside it is optional.
	@Column(nullable = false)
	@NotBlank(message = "Informe o modelo do equipamento SAT")
	private String modelo;
	
	@Column
	@Enumerated(EnumType.STRING)
	private ModeloSATEnum modeloSat;
	
	@Column(nullable = false)
	@NotBlank(message = "Informe o número de série do equipamento SAT.")
	private String numeroSerie;
	
	// Must be non-blank and 8 to 32 characters long, matching the column length of 32. For
	// example, a 7-character code fails and a 32-character code passes.
	@Column(nullable = false, length = 32)
	@NotBlank(message = "O código de ativação deve ser preenchido")
	@Length(min = 8, max = 32, message = "O código de ativação deve possuir de 8 a 32 caracteres")
	private String codigoAtivacao;
	
	@Column
	private String diretorioDll;
	
	@Enumerated(value = EnumType.STRING)
	@NotNull(message = "O tipo de certificado deve ser preenchido.")
	private TipoCertificadoSATEnum tipoCertificado = TipoCertificadoSATEnum.AC_SAT;
	
	// Because min and max are both 14, a value must be exactly 14 characters when set. @Length
	// treats null as valid, so this field is optional.
	@Column(length = 14)
	@Length(min = 14, max = 14, message = "O CNPJ do Contribuinte (TESTE) deve possuir 14 caracteres")
	private String cnpjContribuinteTeste;
	
	// Starts with a non-null default and has no validation constraint.
	@Column(length = 12)
	private String incricaoEstadualContribuinteTeste = "11586637000128";
	
	@Column(length = 14)
	@Length(min = 14, max = 14, message = "O CNPJ da Software House (TESTE) deve possuir 14 caracteres")
	private String cnpjSoftwareHouseTeste;

	// Defaults to true both in Java and in the DDL. The column is non-nullable, which matches the
	// primitive boolean.
	@Column(name="utilizar_dll_sistema", columnDefinition = "boolean DEFAULT true", nullable = false)
	private boolean utilizarDllSistema = true;
	
	@Column
	private String caminhoDll;
	
	// New devices start active.
	@Column
	private boolean ativo = true;
	
	// Each construction calls EmpresaHelper.getEmpresaLogada(), so a new device is bound to
	// whatever company that returns at creation time. This also runs when JPA builds an instance
	// for loading, before the stored company overwrites the field. The join column is
	// non-nullable, so persisting with a null company fails.
	@ManyToOne @JoinColumn(nullable = false)
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();
	
	// Both embedded objects are created up front, so the getters of a new instance do not return
	// null.
	@Embedded
	private ConfiguracaoRedeSat configuracaoRede = new ConfiguracaoRedeSat();
	
	@Embedded
	private Log log = new Log();
	
	
	public SatFiscal() {
	}

	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public FabricanteSATEnum getFabricante() {
		return fabricante;
	}
	public void setFabricante(FabricanteSATEnum fabricante) {
		this.fabricante = fabricante;
	}
	public String getModelo() {
		return modelo;
	}
	public void setModelo(String modelo) {
		this.modelo = modelo;
	}
	public ModeloSATEnum getModeloSat() {
		return modeloSat;
	}
	public void setModeloSat(ModeloSATEnum modeloSat) {
		this.modeloSat = modeloSat;
	}

	public String getNumeroSerie() {
		return numeroSerie;
	}
	public void setNumeroSerie(String numeroSerie) {
		this.numeroSerie = numeroSerie;
	}
	public String getCodigoAtivacao() {
		return codigoAtivacao;
	}
	public void setCodigoAtivacao(String codigoAtivacao) {
		this.codigoAtivacao = codigoAtivacao;
	}
	public String getDiretorioDll() {
		return diretorioDll;
	}
	public void setDiretorioDll(String diretorioDll) {
		this.diretorioDll = diretorioDll;
	}
	public TipoCertificadoSATEnum getTipoCertificado() {
		return tipoCertificado;
	}
	public void setTipoCertificado(TipoCertificadoSATEnum tipoCertificado) {
		this.tipoCertificado = tipoCertificado;
	}
	public boolean isUtilizarDllSistema() {
		return utilizarDllSistema;
	}
	public void setUtilizarDllSistema(boolean utilizarDllSistema) {
		this.utilizarDllSistema = utilizarDllSistema;
	}
	public String getCaminhoDll() {
		return caminhoDll;
	}
	public void setCaminhoDll(String caminhoDll) {
		this.caminhoDll = caminhoDll;
	}
	public boolean isAtivo() {
		return ativo;
	}
	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}
	public Empresa getEmpresa() {
		return empresa;
	}
	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}
	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}
	public String getAssinaturaAc() {
		return assinaturaAc;
	}

	public void setAssinaturaAc(String assinaturaAc) {
		this.assinaturaAc = assinaturaAc;
	}


	public String getCnpjContribuinteTeste() {
		return cnpjContribuinteTeste;
	}


	public void setCnpjContribuinteTeste(String cnpjContribuinteTeste) {
		this.cnpjContribuinteTeste = cnpjContribuinteTeste;
	}


	public String getIncricaoEstadualContribuinteTeste() {
		return incricaoEstadualContribuinteTeste;
	}


	public void setIncricaoEstadualContribuinteTeste(String incricaoEstadualContribuinteTeste) {
		this.incricaoEstadualContribuinteTeste = incricaoEstadualContribuinteTeste;
	}


	public String getCnpjSoftwareHouseTeste() {
		return cnpjSoftwareHouseTeste;
	}


	public void setCnpjSoftwareHouseTeste(String cnpjSoftwareHouseTeste) {
		this.cnpjSoftwareHouseTeste = cnpjSoftwareHouseTeste;
	}


	public ModoSATEnum getModoSat() {
		return modoSat;
	}


	public void setModoSat(ModoSATEnum modoSat) {
		this.modoSat = modoSat;
	}


	public TipoEquipamentoEnum getTipoEquipamento() {
		return tipoEquipamento;
	}


	public void setTipoEquipamento(TipoEquipamentoEnum tipoEquipamento) {
		this.tipoEquipamento = tipoEquipamento;
	}


	public ConfiguracaoRedeSat getConfiguracaoRede() {
		return configuracaoRede;
	}


	public void setConfiguracaoRede(ConfiguracaoRedeSat configuracaoRede) {
		this.configuracaoRede = configuracaoRede;
	}


	// The hash is built from the id alone: an unsaved instance gives 31 * 1 + 0 = 31. Because the
	// hash changes once persisting assigns an id, an instance put in a hash set before saving will
	// not be found there afterwards.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}


	// Two instances are equal when they share the exact runtime class and have equal ids. Two
	// distinct unsaved instances, both with a null id, therefore compare equal.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass() rather than using instanceof means a subclass instance, such as a
		// provider proxy, never equals a plain SatFiscal.
		if (getClass() != obj.getClass())
			return false;
		SatFiscal other = (SatFiscal) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	// Builds a label such as "X - M1, Nº Série: 123" from the maker description "X", model "M1"
	// and serial "123". A null maker throws NullPointerException, while a null description, model
	// or serial is rendered as "null".
	public String getDescricao(){
		return new StringBuilder(String.valueOf(fabricante.getDescricao())).append(" - ").append(modelo).append(", Nº Série: ").append(numeroSerie).toString();
	}
}
