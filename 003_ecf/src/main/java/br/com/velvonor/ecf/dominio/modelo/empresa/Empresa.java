/*
 * JPA entity extending EmpresaAbstract with an issqn flag, a contact-role column of up to 50
 * characters and two derived CNPJ display strings; EclipseLink runs EmpresaCustomizer on its
 * mapping descriptor.
 */
package br.com.velvonor.ecf.dominio.modelo.empresa;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.EmpresaCustomizer;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Customizer(EmpresaCustomizer.class)
public class Empresa extends EmpresaAbstract {

    private static final long serialVersionUID = -3491107526495853334L;

    /**
     * Starts false on new instances, but the setter accepts null, so readers should not assume a
     * non-null value.
     */
    private Boolean issqn = false;

    @Column(length = 50)
    private String funcaoContato;

    public Boolean getIssqn() {
        return issqn;
    }

    public void setIssqn(Boolean issqn) {
        this.issqn = issqn;
    }

    public String getFuncaoContato() {
        return funcaoContato;
    }

    public void setFuncaoContato(String funcaoContato) {
        this.funcaoContato = funcaoContato;
    }

    /**
     * Passes the raw getCnpj() value through FormatterHelper with the 99.999.999/9999-99 mask;
     * getRazaoCnpjFormatado appends this result after the razão social and a dash.
     */
    public String getCnpjFormatado() {
        return FormatterHelper.formatStringToMask("99.999.999/9999-99", getCnpj());
    }

    public String getRazaoCnpjFormatado() {
        return getRazaoSocial() + " - " + getCnpjFormatado();
    }
}
