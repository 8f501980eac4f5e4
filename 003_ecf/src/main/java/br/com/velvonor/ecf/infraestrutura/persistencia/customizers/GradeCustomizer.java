/*
 * Makes EclipseLink deletes soft: removing an entity runs an update on Grade setting ativa to
 * false for its #ID, keeping the row.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;

public class GradeCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) throws Exception {
		descriptor.getQueryManager().setDeleteSQLString("update Grade set ativa = false where id = #ID");
	}

}
