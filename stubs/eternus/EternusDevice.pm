# Stand-in for the Eternus storage system, shared by the scripts beside it. A device is one small file named by
# its loopback address (127.0.0.x), in the folder that the Eternus.device.folder setting names; the settings file
# is the appliance's, named by the APPLIANCE_SETTINGS environment variable.
package EternusDevice;

use strict;
use warnings;
use File::Path qw(make_path);
use POSIX qw(strftime);

# The key=value lines of a file, in order.
sub read_pairs {
	my ($file) = @_;
	my @pairs;
	open(my $input, '<', $file) or return ();
	while (my $line = <$input>) {
		push(@pairs, [$1, $2]) if $line =~ /^\s*([^#=\s][^=]*?)\s*=\s*(.*?)\s*$/;
	}
	close($input);
	return @pairs;
}

my $settings;

# The appliance settings, read once.
sub settings {
	$settings //= { map { @$_ } read_pairs($ENV{APPLIANCE_SETTINGS}) };
	return $settings;
}

sub device_file {
	my ($ip) = @_;
	return settings()->{'Eternus.device.folder'} . "/$ip";
}

# The device that answers at the address, or undef when none does.
sub device {
	my ($ip) = @_;
	return undef unless defined($ip) && $ip =~ /^127\.0\.0\.\d{1,3}$/;
	my @pairs = read_pairs(device_file($ip));
	return undef unless @pairs;
	my %device = (Conf => [], Perf => []);
	for my $pair (@pairs) {
		my ($key, $value) = @$pair;
		if (ref($device{$key})) {
			push(@{$device{$key}}, $value);
		} else {
			$device{$key} = $value;
		}
	}
	return \%device;
}

# The device that answers at the address; dies when none does.
sub answering_device {
	my ($ip) = @_;
	return device($ip) || die "No Eternus storage system answers at " . ($ip // '') . "\n";
}

# Turns the device's PMCC monitoring ON or OFF.
sub set_pmcc {
	my ($ip, $state) = @_;
	my $file = device_file($ip);
	open(my $input, '<', $file) or die "$file: $!\n";
	my @lines = <$input>;
	close($input);
	s/^Pmcc=.*/Pmcc=$state/ for @lines;
	open(my $output, '>', $file) or die "$file: $!\n";
	print $output @lines;
	close($output);
}

# The probe's folder on the appliance: <RootDrive>/<site>/Eternus_<ip>.
sub probe_folder {
	my ($ip, $site) = @_;
	return settings()->{RootDrive} . '/' . ($site // settings()->{CustomerName}) . "/Eternus_$ip";
}

sub write_file {
	my ($file, @lines) = @_;
	(my $folder = $file) =~ s{/[^/]*$}{};
	make_path($folder);
	open(my $output, '>', $file) or die "$file: $!\n";
	print $output map { "$_\n" } @lines;
	close($output);
}

sub time_stamp {
	my ($format) = @_;
	return strftime($format, gmtime());
}

1;
