/*
 * JPA entity for a login user, holding the credentials, role, company, optional expiry and links
 * to an employee and a cash register. It owns two child lists, allowed companies and open cash
 * registers. JPA cascades changes to these lists, and callers edit them only through the add and
 * remove methods, since the getters return read-only views. Identity for equals and hashCode rests
 * on the database id alone. Two SWT helpers turn the stored photo bytes, or a bundled default
 * picture, into fixed-size images for the UI.
 */
package br.com.velvonor.ecf.dominio.modelo.usuario;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.apache.log4j.Logger;
import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.ResourceManager;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;

/**
 * The non-unique index covers login and password together, to support queries on both columns.
 * EclipseLink's alwaysRefresh makes queries overwrite cached copies with database state.
 */
@Entity
@Indexes(@Index(unique = false, name = "idx_login_senha", columnNames = {"usuario", "senha"}))
@Cache(alwaysRefresh = true)
public class Usuario implements Serializable {
    private static final long serialVersionUID = 1L;
    @JsonProperty
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    // NotBlank rejects null, empty and whitespace-only names; the column allows 100 characters.
    @JsonProperty
    @Column(nullable = false, length = 100)
    @NotBlank(message = "Usuário deve ter um nome")
    private String nome;
    @JsonProperty
    @Column(nullable = false, length = 50)
    @NotBlank(message = "O novo usuário deve ter um login")
    private String usuario;
    // Validation needs at least 5 non-blank characters, and the column holds at most 50, so longer
    // values fail at the database rather than in validation.
    @JsonProperty
    @Column(nullable = false, length = 50)
    @Length(min = 5, message = "Senha deve ter no mínimo 5 caracteres")
    @NotBlank(message = "Informar a senha")
    private String senha;
    // Only Bean Validation requires the role; the join column itself carries no NOT NULL
    // constraint.
    @ManyToOne
    @NotNull(message = "Deve selecionar um papel para o usuário")
    private Papel papel;
    @Column
    private boolean ativo = true;
    // Each new instance takes the company returned by EmpresaHelper.getEmpresaLogada at
    // construction time, and both the mapping and validation require it to be non-null.
    @ManyToOne(optional = false)
    @JoinColumn(nullable = false)
    @NotNull(message = "Informe a empresa do usuário")
    @JsonProperty
    private Empresa empresa = EmpresaHelper.getEmpresaLogada();
    // Paired with dataExpiracao, which keeps only the date part because of TemporalType.DATE.
    @Column
    private Boolean expira = Boolean.FALSE;
    @Temporal(TemporalType.DATE)
    private Date dataExpiracao;
    @ManyToOne
    private Funcionario funcionario;
    @ManyToOne
    private Caixa caixa;
    // The UsuarioEmpresa side owns the foreign key through mappedBy, so an added element must
    // reference this user for the link to be stored. With CascadeType.ALL and orphanRemoval,
    // removing an element from the list deletes its row on commit.
    @OneToMany(mappedBy = "usuario", orphanRemoval = true, fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    private List<UsuarioEmpresa> empresasPermitidas = Lists.newArrayList();
    // Same ownership and cascade rules as empresasPermitidas: each element must point back to this
    // user, and elements dropped from the list are deleted.
    @OneToMany(mappedBy = "usuario", orphanRemoval = true, fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    private List<UsuarioCaixa> caixasAbertos = Lists.newArrayList();
    // Self-reference to another Usuario row, stored as a plain many-to-one link.
    @ManyToOne
    private Usuario usuarioConexaoCaixa;

    // Raw encoded image bytes, stored in a BYTEA column and decoded only by the two photo getters;
    // fetch is marked lazy so that loading a user need not pull them.
    @Lob
    @Column(columnDefinition = "BYTEA")
    @Basic(fetch = FetchType.LAZY)
    private byte[] imagemUsuario;

    // UI start-up preferences kept per user; each column name is set explicitly, so renaming the
    // Java field leaves the mapping unchanged.
    @Column(name = "painel_informativo_iniciar_sistema", columnDefinition = "boolean default true")
    private boolean painelInformativoIniciarSistema = true;

    @Column(name = "painel_do_gestor_iniciar_sistema", columnDefinition = "boolean default false")
    private boolean painelDoGestorIniciarSistema = true;

    @Column(name = "notificado_painel_informativo_iniciar_sistema", columnDefinition = "boolean default false")
    private boolean notificadoSobrePainelInformativoIniciarSistema = false;

    @Column(name = "visualizarTodosClientes")
    private boolean visualizarTodosClientes = false;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public Papel getPapel() {
        return papel;
    }

    public void setPapel(Papel papel) {
        this.papel = papel;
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

    public Date getDataExpiracao() {
        return dataExpiracao;
    }

    public void setDataExpiracao(Date dataExpiracao) {
        this.dataExpiracao = dataExpiracao;
    }

    public Boolean getExpira() {
        return expira;
    }

    public void setExpira(Boolean expira) {
        this.expira = expira;
    }

    public Funcionario getFuncionario() {
        return funcionario;
    }

    public void setFuncionario(Funcionario funcionario) {
        this.funcionario = funcionario;
    }

    public Caixa getCaixa() {
        return caixa;
    }

    public void setCaixa(Caixa caixa) {
        this.caixa = caixa;
    }

    public List<UsuarioCaixa> getCaixasAbertos() {
        // Returns a read-only view, so writes must go through adicionarRegistroUsuarioCaixa or
        // removerRegistroUsuarioCaixa. Collections.unmodifiableList rejects null, so the list must
        // be non-null when this is called.
        return Collections.unmodifiableList(caixasAbertos);
    }

    public void setCaixasAbertos(List<UsuarioCaixa> caixasAbertos) {
        this.caixasAbertos = caixasAbertos;
    }

    // Creates the list if it is null, ignores a null entry, and skips an entry already present as
    // judged by UsuarioCaixa's equals, so repeated calls add one element. Each step is logged at
    // info level.
    public void adicionarRegistroUsuarioCaixa(UsuarioCaixa usuarioCaixa) {
        Logger.getLogger(getClass()).info("Verificando a instancia da lista de usuarioCaixa");
        if (caixasAbertos == null)
            caixasAbertos = Lists.newArrayList();

        Logger.getLogger(getClass()).info("Verificando a instancia do usuarioCaixa");
        if (usuarioCaixa == null)
            return;

        Logger.getLogger(getClass()).info("Verificando se o usuarioCaixa ja esta na lista");
        if (caixasAbertos.contains(usuarioCaixa))
            return;

        Logger.getLogger(getClass()).info("Adicionando UsuarioCaixa na lista");
        caixasAbertos.add(usuarioCaixa);
    }

    // Does nothing when the list or the argument is null; otherwise it removes the first equal
    // element, and orphanRemoval then deletes that row when the change is committed.
    public void removerRegistroUsuarioCaixa(UsuarioCaixa usuarioCaixa) {
        Logger.getLogger(getClass()).info("Verificando a instancia da lista de usuarioCaixa");
        if (caixasAbertos == null)
            return;

        Logger.getLogger(getClass()).info("Verificando a instancia do usuarioCaixa");
        if (usuarioCaixa == null)
            return;

        Logger.getLogger(getClass()).info("Verificando se o usuarioCaixa esta na lista");
        if (caixasAbertos.contains(usuarioCaixa)) {
            caixasAbertos.remove(usuarioCaixa);
            Logger.getLogger(getClass()).info("Registro removido");
        }
    }

    public List<UsuarioEmpresa> getEmpresasPermitidas() {
        // Read-only view; the same non-null requirement applies as for getCaixasAbertos.
        return Collections.unmodifiableList(empresasPermitidas);
    }

    public void setEmpresasPermitidas(List<UsuarioEmpresa> empresasPermitidas) {
        this.empresasPermitidas = empresasPermitidas;
    }

    // Creates the list on demand but, unlike adicionarRegistroUsuarioCaixa, does not skip null or
    // duplicate entries, so the caller decides whether to check first.
    public void adicionarEmpresaPermitida(UsuarioEmpresa empresa) {
        if (this.empresasPermitidas == null)
            this.empresasPermitidas = Lists.newArrayList();

        this.empresasPermitidas.add(empresa);
    }

    // Returns early on a null or empty list; List.remove drops only the first element equal to the
    // argument.
    public void removerEmpresaPermitida(UsuarioEmpresa empresa) {
        if (this.empresasPermitidas == null || this.empresasPermitidas.isEmpty())
            return;

        this.empresasPermitidas.remove(empresa);
    }

    // Uses only the id. For example, id 7 gives 31 * 1 + 7 = 38 and a null id gives 31. The hash
    // changes once the database assigns an id, so an unsaved instance held in a hash-based
    // collection is not found there after persisting.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Usuario other = (Usuario)obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // String.valueOf and StringBuilder.append turn null fields into the text null; for
        // example, login "caixa1" and name "Operador" give "caixa1 - Operador".
        return new StringBuilder(String.valueOf(usuario)).append(" - ").append(nome).toString();
    }

    public Usuario getUsuarioConexaoCaixa() {
        return usuarioConexaoCaixa;
    }

    public void setUsuarioConexaoCaixa(Usuario usuarioConexaoCaixa) {
        this.usuarioConexaoCaixa = usuarioConexaoCaixa;
    }

    public byte[] getImagemUsuario() {
        return imagemUsuario;
    }

    public void setImagemUsuario(byte[] imagemUsuario) {
        this.imagemUsuario = imagemUsuario;
    }

    public boolean isPainelInformativoIniciarSistema() {
        return painelInformativoIniciarSistema;
    }

    public void setPainelInformativoIniciarSistema(boolean painelInformativoIniciarSistema) {
        this.painelInformativoIniciarSistema = painelInformativoIniciarSistema;
    }

    public boolean isPainelDoGestorIniciarSistema() {
        return painelDoGestorIniciarSistema;
    }

    public void setPainelDoGestorIniciarSistema(boolean painelDoGestorIniciarSistema) {
        this.painelDoGestorIniciarSistema = painelDoGestorIniciarSistema;
    }

    public boolean isNotificadoSobrePainelInformativoIniciarSistema() {
        return notificadoSobrePainelInformativoIniciarSistema;
    }

    public void setNotificadoSobrePainelInformativoIniciarSistema(boolean notificadoSobrePainelInformativoIniciarSistema) {
        this.notificadoSobrePainelInformativoIniciarSistema = notificadoSobrePainelInformativoIniciarSistema;
    }

    // Starts from the bundled default picture and, if photo bytes are stored, decodes them into an
    // SWT Image on Display.getCurrent(), which needs the calling thread to be the UI thread.
    // Width, height and size all hold 64, so the square, non-square and default branches all
    // request a 64 by 64 resize from ImageHelper.resizeImagem.
    public Image getFotoUsuarioPequeno() {
        Image pluginImage = ResourceManager.getPluginImage("painelInformativo/painel64.png");

        int widthDefault = 64;
        int heightDefault = 64;
        int sizeDefault = 64;

        if (this.imagemUsuario != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(this.imagemUsuario);
            pluginImage = new Image(Display.getCurrent(), bais);

            if (pluginImage.getImageData().width == pluginImage.getImageData().height) {
                pluginImage = ImageHelper.resizeImagem(pluginImage, sizeDefault, sizeDefault);
            } else {
                pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
            }
        } else {
            pluginImage = ImageHelper.resizeImagem(pluginImage, heightDefault, heightDefault);
        }

        return pluginImage;
    }

    // Same flow as getFotoUsuarioPequeno, but every branch requests 90 by 90, so the 64-pixel
    // default picture is also scaled to 90 for the login screen.
    public Image getFotoUsuarioLogin() {
        Image pluginImage = ResourceManager.getPluginImage("painelInformativo/painel64.png");

        int widthDefault = 90;
        int heightDefault = 90;
        int sizeDefault = 90;

        if (this.imagemUsuario != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(this.imagemUsuario);
            pluginImage = new Image(Display.getCurrent(), bais);

            if (pluginImage.getImageData().width == pluginImage.getImageData().height) {
                pluginImage = ImageHelper.resizeImagem(pluginImage, sizeDefault, sizeDefault);
            } else {
                pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
            }
        } else {
            pluginImage = ImageHelper.resizeImagem(pluginImage, heightDefault, heightDefault);
        }

        return pluginImage;
    }

    public boolean isVisualizarTodosClientes() {
        return visualizarTodosClientes;
    }

    public void setVisualizarTodosClientes(boolean visualizarTodosClientes) {
        this.visualizarTodosClientes = visualizarTodosClientes;
    }
}
