/*
 * Makes EclipseLink deletes soft: removing an entity runs an update on AtributoGrade setting ativo
 * to false for its #ID, keeping the row.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;

public class AtributoGradeCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) {
		descriptor.getQueryManager().setDeleteSQLString("update AtributoGrade set ativo = false where id = #ID");
	}

}
